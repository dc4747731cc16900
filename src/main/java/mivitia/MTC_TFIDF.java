/*
 * Scores how far the newest of a list of tokenized texts lies from the earlier ones, using TF-IDF
 * vectors. addItem splits an item's text with SplitThai.getSplitText, stores its term counts and
 * raises each distinct term's document count; removeLastItem undoes this for the newest item.
 * Every distance call rebuilds the TF-IDF table, which also pads each stored count map with zeros
 * for all known terms, then compares the last item with each earlier one and adds up the results.
 */
package mivitia;

import java.util.ArrayList;
import java.util.HashMap;

public class MTC_TFIDF 
{
	/**
	 * One term-count map per added item, in insertion order; the last entry is the item every
	 * distance is measured from.
	 */
	private ArrayList<HashMap<String, Integer>> tfWordCountTable;
	/**
	 * Number of items each term appears in at least once; its keys are the vocabulary every
	 * distance loop walks.
	 */
	private HashMap<String, Integer> idfWordCountTable = new HashMap<String, Integer>();
	
	MTC_TFIDF()
	{
		tfWordCountTable = new ArrayList<HashMap<String, Integer>>();
	}
	
	/**
	 * Picks 1 Euclidean, 2 Manhattan or 3 cosine; any other code gives -1, the same value the
	 * metrics return for fewer than two items.
	 */
	public double calcDistance(int func)
	{
		if(func == 1)
		{
			return euclideanDistance();
		}
		else if(func == 2)
		{
			return manhattanDistance();
		}
		else if(func == 3)
		{
			return coSimDistance();
		}else
		{
			return -1;
		}
	}
	
	private ArrayList<HashMap<String, Double>> calcTFIDF()
	{
		ArrayList<HashMap<String, Double>> tfidfTable = new ArrayList<HashMap<String, Double>>();
		
		//cross word balancing
		for (String term: idfWordCountTable.keySet()) 
		{
			for (HashMap<String, Integer> item : tfWordCountTable) 
			{
				// After this pass every item map holds every vocabulary term, so the containsKey
				// tests in the distance methods always pass for vocabulary keys.
				if(!item.containsKey(term))
				{
					item.put(term, 0);
				}
			}
		}
		
		//start calc for tf(term,doc) = freq(term,doc)/size(doc)
		for (HashMap<String, Integer> item : tfWordCountTable) 
		{
			HashMap<String, Double> tfItemTable = new HashMap<String, Double>();
			int sumVal = 0;
			
			for (String key : item.keySet())
			{
				// Zero padding adds nothing, so this is the item's token count; an item with no
				// tokens sums to 0 and its padded entries become NaN (0.0/0).
				sumVal += item.get(key);
			}
			
			for (String key : item.keySet()) 
			{
				// Example: tokens a a b give a = 2/3 and b = 1/3.
				tfItemTable.put(key, (double)item.get(key) / sumVal);
			}
			
			tfidfTable.add(tfItemTable);
		}
		
		//scale tf by idf(term) = log(number of docs / number of docs containing term)
		for (HashMap<String, Double> item : tfidfTable) 
		{
			for (String term: idfWordCountTable.keySet()) 
			{
				// Example: 4 items, term found in 2 of them, gives log(4 / 2) = log 2 ≈ 0.69. A term
				// found in every item weighs 0.
				double idf = Math.log((double) tfWordCountTable.size() / idfWordCountTable.get(term) );
				if(item.containsKey(term))
				{
					item.put(term, item.get(term)*idf);
				}
			}
		}
		return tfidfTable;

	}
	
	public double euclideanDistance()
	{
		ArrayList<HashMap<String, Double>> tfidfTable = calcTFIDF();
		
		if(tfidfTable.size() > 1)
		{
			
			HashMap<String, Double> lastItem = tfidfTable.get(tfidfTable.size()-1);
			double distance=0;
			// Every earlier item is measured against the last and the distances are added, so the
			// total grows with the number of items.
			for (HashMap<String, Double> item : tfidfTable.subList(0, tfidfTable.size()-1)) 
			{
				double sumDeltaItem = 0;
				
				for (String key : idfWordCountTable.keySet()) 
				{
					if((item.containsKey(key) && lastItem.containsKey(key)))
					{
						sumDeltaItem += Math.pow(item.get(key) - lastItem.get(key),2) ;
					
					}
				}
				// Example: last (0.2, 0) and earlier (0, 0.1) add sqrt(0.04 + 0.01) ≈ 0.224.
				distance += Math.sqrt(sumDeltaItem);
				
			}
			return distance;

		}else
		{
			//Only 1 item Or has Zero
			return -1;
		}
		
	}
	
public double manhattanDistance()
	{

		ArrayList<HashMap<String, Double>> tfidfTable = calcTFIDF();
		
		if(tfidfTable.size() > 1)
		{
			HashMap<String, Double> lastItem = tfidfTable.get(tfidfTable.size()-1);
			double distance = 0;
			
			for (HashMap<String, Double> item : tfidfTable.subList(0, tfidfTable.size()-1)) 
			{
				double sumDeltaItem = 0;
				for (String key : idfWordCountTable.keySet()) 
				{
					if((item.containsKey(key) && lastItem.containsKey(key)))
					{
						sumDeltaItem += Math.abs(item.get(key) - lastItem.get(key));
					}
				}
				distance += sumDeltaItem;
			}
			
			return distance;
		}else
		{
			//Only 1 item Or has Zero
			return -1;
		}
		
	}
	
	public double coSimDistance()
	{
		ArrayList<HashMap<String, Double>> tfidfTable = calcTFIDF();
		
		if(tfidfTable.size() > 1)
		{
			
			HashMap<String, Double> lastItem = tfidfTable.get(tfidfTable.size()-1);
			double distance = 0;
			
			for (HashMap<String, Double> item : tfidfTable.subList(0, tfidfTable.size()-1)) 
			{
				ArrayList<Double> vecCurr = new ArrayList<Double>();
				ArrayList<Double> vecLast = new ArrayList<Double>();
				
				for (String key : idfWordCountTable.keySet()) 
				{
					if(item.containsKey(key) && lastItem.containsKey(key))
					{
						vecCurr.add(item.get(key));
						vecLast.add(lastItem.get(key));
					}
				}
				
				double dotProduct = 0.0;
				double leftNorm = 0.0;
				double rightNorm = 0.0;
				for (int i = 0; i < vecCurr.size(); i++) 
				{
					dotProduct += vecCurr.get(i) * vecLast.get(i);
					leftNorm += vecCurr.get(i) * vecCurr.get(i);
					rightNorm += vecLast.get(i) * vecLast.get(i);
				}

				// A vector of all zeros, such as an item whose terms all occur in every item,
				// makes a norm 0 and the result NaN.
				double result = dotProduct / (Math.sqrt(leftNorm) * Math.sqrt(rightNorm));
				// Adds one minus cosine similarity: 0 for vectors pointing the same way, 1 for
				// orthogonal ones.
				distance += 1.0-result;
			}
			
			return distance;
		}else
		{
			//Only 1 item Or has Zero
			return -1;
		}
		
	}
	
	public void addItem(Item item){
		HashMap<String, Integer> itemTerm = new HashMap<String, Integer>();
		
		ArrayList<String> itemBuffer = SplitThai.getSplitText(item.getText());
		
		for (String tok : itemBuffer) 
		{
			// Only the first sighting in this item raises the document count, so a term repeated
			// within one text counts once there.
			if(itemTerm.containsKey(tok))
			{
				itemTerm.put(tok, itemTerm.get(tok)+1);
			}else 
			{
				itemTerm.put(tok, 1);
				
				// add term to idf storing table
				if(idfWordCountTable.containsKey(tok))
				{
					idfWordCountTable.put(tok, idfWordCountTable.get(tok)+1);
				}else
				{
					idfWordCountTable.put(tok, 1);
				}
				
			}
		}
		tfWordCountTable.add(itemTerm);
	}
	
	/**
	 * Takes this item's terms off idfWordCountTable too, dropping a term no other item holds.
	 * Throws when no items are held.
	 */
	public void removeLastItem() 
	{
		HashMap<String, Integer> itemTerm = tfWordCountTable.remove(tfWordCountTable.size()-1);
		for (String tok : itemTerm.keySet()) 
		{
			// Zero counts are only the padding that calcTFIDF adds.
			if(itemTerm.get(tok) > 0)
			{
				// A count of 1 means the removed item was the only holder, so the term leaves the
				// vocabulary; other items keep zero padding for it, which the distance loops never
				// read since they walk vocabulary keys.
				if(idfWordCountTable.get(tok) == 1)
				{
					idfWordCountTable.remove(tok);
				}else
				{
					idfWordCountTable.put(tok, idfWordCountTable.get(tok)-1);
				}
			}
		}
	}
}
