/*
 * Holds a fixed set of items as TF-IDF vectors and scores a chosen subset: the last selected item
 * against each earlier selected one, summed. The list constructor tokenizes every item, records
 * its ID in allItemIDList at the same index as its count and TF-IDF maps, and builds the table
 * once. addSelectedItem and the remove methods only change the selection, so distances read the
 * stored table without recomputing it. With the no-argument constructor nothing can load items,
 * and every distance returns -1.
 */
package mivitia;

import java.util.ArrayList;
import java.util.HashMap;

public class MTC_TFIDF2 
{
	private ArrayList<HashMap<String, Integer>> tfWordCountTable;
	private HashMap<String, Integer> idfWordCountTable = new HashMap<String, Integer>();
	/**
	 * Filled once by calcTFIDF from the list constructor; calcTFIDF appends to it and does not
	 * clear it.
	 */
	private ArrayList<HashMap<String, Double>> tfidfTable;
	/**
	 * Item IDs in load order; position i names the map at position i of tfWordCountTable and
	 * tfidfTable, and indexOf turns an ID back into that position.
	 */
	private ArrayList<Integer> allItemIDList;
	/**
	 * IDs chosen for comparison, in order; the last one is the reference item, and duplicates are
	 * kept.
	 */
	private ArrayList<Integer> selectedItemIDList;
	
	
	MTC_TFIDF2()
	{
		tfWordCountTable = new ArrayList<HashMap<String, Integer>>();
		allItemIDList = new ArrayList<Integer>();
		selectedItemIDList = new ArrayList<Integer>();
		tfidfTable = new ArrayList<HashMap<String, Double>>();
	}
	
	MTC_TFIDF2(ArrayList<Item> itemList)
	{
		tfWordCountTable = new ArrayList<HashMap<String, Integer>>();
		tfidfTable = new ArrayList<HashMap<String, Double>>();
		allItemIDList = new ArrayList<Integer>();
		selectedItemIDList = new ArrayList<Integer>();
		addItemList(itemList);
		// Must follow addItemList: idf needs the final item count and the padding needs the whole
		// vocabulary.
		calcTFIDF();
	}
	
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
	
	private void  calcTFIDF()
	{
		//cross word balancing
		for (String term: idfWordCountTable.keySet()) 
		{
			for (HashMap<String, Integer> item : tfWordCountTable) 
			{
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
				sumVal += item.get(key);
			}
			
			for (String key : item.keySet()) 
			{
				tfItemTable.put(key, (double)item.get(key) / sumVal);
			}
			
			tfidfTable.add(tfItemTable);
		}
		
		//scale tf by idf(term) = log(number of docs / number of docs containing term)
		for (HashMap<String, Double> item : tfidfTable) 
		{
			for (String term: idfWordCountTable.keySet()) 
			{
				// Example: 3 items, term in 1 of them, gives ln 3 ≈ 1.10.
				double idf = Math.log((double) tfWordCountTable.size() / idfWordCountTable.get(term) );
				if(item.containsKey(term))
				{
					item.put(term, item.get(term)*idf);
				}
			}
		}

	}
	
	public double euclideanDistance()
	{
		// The test counts loaded items, not selected ones; the selection must hold at least one
		// loaded ID, or get(-1) throws IndexOutOfBoundsException. With exactly one selected ID the
		// loop does not run and 0 is returned.
		if(tfidfTable.size() > 1)
		{
			
			int lastItemID=selectedItemIDList.get(selectedItemIDList.size()-1);
			
			int itemIndex;
			// indexOf returns the first position of a matching ID, so an ID loaded twice always
			// resolves to its first item.
			HashMap<String, Double> lastItem = tfidfTable.get(allItemIDList.indexOf(lastItemID));
			
			double distance=0;
			
			int itemID;
			// Runs over every selected ID except the last, in selection order.
			for (int index=0 ; index<selectedItemIDList.subList(0, selectedItemIDList.size()-1).size() ; index++) 
			{
				itemID = selectedItemIDList.subList(0, selectedItemIDList.size()-1).get(index);
				itemIndex=allItemIDList.indexOf(itemID);
				
				HashMap<String, Double> item = tfidfTable.get(itemIndex);
				
				double sumDeltaItem = 0;
				
				for (String key : idfWordCountTable.keySet()) 
				{
					if((item.containsKey(key) && lastItem.containsKey(key)))
					{
						sumDeltaItem += Math.pow(item.get(key) - lastItem.get(key),2) ;
					
					}
				}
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

		if(tfidfTable.size() > 1)
		{
			int lastItemID=selectedItemIDList.get(selectedItemIDList.size()-1);
			
			int itemIndex;
			HashMap<String, Double> lastItem = tfidfTable.get(allItemIDList.indexOf(lastItemID));
			
			double distance = 0;
			int itemID;
			
			for (int index=0 ; index<selectedItemIDList.subList(0, selectedItemIDList.size()-1).size() ; index++) 
			{
				itemID = selectedItemIDList.subList(0, selectedItemIDList.size()-1).get(index);
				itemIndex=allItemIDList.indexOf(itemID);
				
				HashMap<String, Double> item = tfidfTable.get(itemIndex);
			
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
		if(tfidfTable.size() > 1)
		{
			int lastItemID=selectedItemIDList.get(selectedItemIDList.size()-1);
			
			int itemIndex;
			HashMap<String, Double> lastItem = tfidfTable.get(allItemIDList.indexOf(lastItemID));
			
			double distance = 0;
			int itemID;
			
			for (int index=0 ; index<selectedItemIDList.subList(0, selectedItemIDList.size()-1).size() ; index++) 
			{
				itemID = selectedItemIDList.subList(0, selectedItemIDList.size()-1).get(index);
				itemIndex=allItemIDList.indexOf(itemID);
				
				HashMap<String, Double> item = tfidfTable.get(itemIndex);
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

				// Same scoring as the cosine distance in MTC_TFIDF: one minus cosine per pair, NaN
				// when either vector is all zeros.
				double result = dotProduct / (Math.sqrt(leftNorm) * Math.sqrt(rightNorm));
				distance += 1.0-result;
			}
			
			return distance;
		}else
		{
			//Only 1 item Or has Zero
			return -1;
		}
		
	}
	
	public void addSelectedItem(Item item){
		selectedItemIDList.add(item.getID());
	}
	
	public void removeLastSelectedItem() 
	{

		// Throws IndexOutOfBoundsException when nothing is selected.
		selectedItemIDList.remove(selectedItemIDList.size()-1);

		
	}
	
	public void removeAllSelectedItem() 
	{
		selectedItemIDList.clear();
	}
	
	private void addItemList(ArrayList<Item> itemList){
		for (Item item : itemList) 
		{
			addItem(item);
			// Added right after its maps so the ID and map indices stay aligned.
			allItemIDList.add(item.getID());
		}
		
	}
	
	private void addItem(Item item){
		HashMap<String, Integer> itemTerm = new HashMap<String, Integer>();
		
		ArrayList<String> itemBuffer = SplitThai.getSplitText(item.getText());
		
		for (String tokenString: itemBuffer) 
		{
			// Document counts rise only on a term's first sighting in this item.
			if(itemTerm.containsKey(tokenString))
			{
				itemTerm.put(tokenString, itemTerm.get(tokenString)+1);
			}else 
			{
				itemTerm.put(tokenString, 1);
				
				// add term to idf storing table
				if(idfWordCountTable.containsKey(tokenString))
				{
					idfWordCountTable.put(tokenString, idfWordCountTable.get(tokenString)+1);
				}else
				{
					idfWordCountTable.put(tokenString, 1);
				}
				
			}
		}
		tfWordCountTable.add(itemTerm);
		
	}
}
