/*
 * Creates synthetic items with difficulty b in [-3, 3). buildSet draws b uniformly, while
 * genItemByLevel draws it from one of five equal bands. genItemBankByLevel mixes those bands by
 * level with the same cumulative-ceiling split that CollectResult uses. Items from buildSet are
 * numbered by a shared static counter that persists across calls; banded items take their number
 * from the caller.
 */
package mivitia;

import java.util.ArrayList;
import java.util.Random;

public class GenItemSet {
	
	/**
	 * Replaced on each buildSet call, so only the latest set is held.
	 */
	private static ArrayList<Item> testSet;
	private static int index = 1;
	
	private static Item genItem(){
		
		Random rd = new Random();
		double dl = rd.nextDouble();

		double b = (dl * 6) - 3; 
		// Truncates toward negative infinity at five decimals: 1.234567 becomes 1.23456, and
		// -1.234567 becomes -1.23457.
		b = Math.floor(b * 100000) / 100000;
		
		Item t = new Item(index,b);
		index++;
		
		return t;
	}
	
	public static ArrayList<Item> genItemBankByLevel(int totalItem, int level) {
//		Share of items per difficulty band (bands 0..4), by level:
//		0: 40% 20% 20% 10% 10%
//		1: 20% 40% 20% 10% 10% 
//		2: 10% 20% 40% 20% 10% 
//		3: 10% 10% 20% 40% 20% 
//		4: 10% 10% 20% 20% 40%

		double[] ratio = new double[5];
		switch (level) {
		case 0:
			ratio[0] = 0.4;
			ratio[1] = 0.2;
			ratio[2] = 0.2;
			ratio[3] = 0.1;
			ratio[4] = 0.1;
			break;
		case 1:
			ratio[0] = 0.2;
			ratio[1] = 0.4;
			ratio[2] = 0.2;
			ratio[3] = 0.1;
			ratio[4] = 0.1;
			break;

		case 2:
			ratio[0] = 0.1;
			ratio[1] = 0.2;
			ratio[2] = 0.4;
			ratio[3] = 0.2;
			ratio[4] = 0.1;
			break;

		case 3:
			ratio[0] = 0.1;
			ratio[1] = 0.1;
			ratio[2] = 0.2;
			ratio[3] = 0.4;
			ratio[4] = 0.2;
			break;
		case 4:
			ratio[0] = 0.1;
			ratio[1] = 0.1;
			ratio[2] = 0.2;
			ratio[3] = 0.2;
			ratio[4] = 0.4;
			break;
		}

		// A level outside 0..4 makes every boundary 0, so the returned list is empty.
		int[] num = new int[5];
		for (int r = 0; r < 5; r++) {
			if (r == 0)
				num[r] = (int) Math.ceil(ratio[r] * totalItem);
			else
				num[r] = num[r - 1] + (int) Math.ceil(ratio[r] * totalItem);
		}

		ArrayList<Item> genBank = new ArrayList<Item>();
		for (int i = 0; i < totalItem; i++) {
			if (i < num[0])
				genBank.add(genItemByLevel(0, i + 1));
			else if (i < num[1])
				genBank.add(genItemByLevel(1, i + 1));
			else if (i < num[2])
				genBank.add(genItemByLevel(2, i + 1));
			else if (i < num[3])
				genBank.add(genItemByLevel(3, i + 1));
			else if (i < num[4])
				genBank.add(genItemByLevel(4, i + 1));
		}
		
		return genBank;
	}
	
	public static Item genItemByLevel(int level, int index){
		
		 Random rd = new Random();
		 double dl = 0;
		  
		 // Band k covers dl in [0.2k, 0.2k+0.2), which maps to b in [-3+1.2k, -1.8+1.2k); level 2
		 // gives b in [-0.6, 0.6). Any level other than 0 to 3 uses the top band.
		 switch(level){
		 	case 0: dl = rd.nextDouble() * 0.20; break;
		 	case 1: dl = (rd.nextDouble() * 0.20) + 0.20; break;
		 	case 2: dl = (rd.nextDouble() * 0.20) + 0.40; break;
		 	case 3: dl = (rd.nextDouble() * 0.20) + 0.60; break;
		 	default : dl = (rd.nextDouble() * 0.20) + 0.80;	 		
		 }
		 
		 //map dl in [0,1) to b in [-3,3)
		 double b = (dl * 6) - 3; 
		 b = Math.floor(b * 100000) / 100000;
		 
		 return new Item(index, b);
	}
	
	/**
	 * An n of zero or less returns an empty list.
	 */
	public static ArrayList<Item> buildSet(int n){

		testSet = new ArrayList<Item>();
		
		for(int i=0;i<n;i++){
			testSet.add(genItem());
		}
		
		return testSet;
		
	}
	
}
