/*
 * Loads one text line per item for 50 numbered items, prints each item's split text, then shuffles
 * them and pairs each item with the other item that has the smallest MTC_TFIDF2 distance, worked
 * out with just those two items selected.
 */
package mivitia;

import java.util.ArrayList;
import java.util.Collections;

public class mtc_run {

	public static void main(String[] args) {
		ArrayList<Item> itemList = new ArrayList<>();
		for (int i=0;i<50;i++) {
			itemList.add(new Item(i+1, 0));
		}
		TextReader.addTextToItem(itemList, "social_onet_same3.txt");
		for (Item i : itemList) {
			System.out.println(i.getID() +  ", " + SplitThai.getSplitText(i.getText()).toString());
		}
		Collections.shuffle(itemList);
		MTC_TFIDF2 tfidf = new MTC_TFIDF2(itemList);
		
		// For each item, find the other item with the smallest distance
		for (Item i1 : itemList) {
			tfidf.addSelectedItem(i1);
			int bestPairID = i1.getID();
			// If no distance falls below 100, the item is reported as paired with itself.
			double bestDis = 100;
			for (int i=0;i<itemList.size();i++) {
				if (i1.getID() != itemList.get(i).getID()) {
				tfidf.addSelectedItem(itemList.get(i));
				double dis = tfidf.calcDistance(3); 
				if (dis < bestDis) {
					bestDis = dis;
					bestPairID = itemList.get(i).getID();
				}	
				// Only the candidate is removed, so i1 stays selected for the next comparison.
				tfidf.removeLastSelectedItem();
				}
			}
			tfidf.removeAllSelectedItem();
			if (i1.getID() < 51) System.out.println("[" + i1.getID() +" - " + bestPairID + "]");
		}
		
		
		
	}

}
