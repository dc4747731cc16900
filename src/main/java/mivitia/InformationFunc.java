/*
 * Turns difficulty levels into information curves: each level goes through buildOPLItem, and every
 * value p is mapped to p(1 - p), so p = 0.5 gives 0.25 and p = 0.8 gives 0.16. The list form also
 * stores each item's own curve on that item and returns the pointwise sum of all the curves.
 */
package mivitia;

import java.util.ArrayList;

public class InformationFunc extends OnePL {

	private static double[] oplToInfItem(double[] raschItem) {
		double[] infItem = new double[CHECKPOINT];
		for (int i=0;i<CHECKPOINT;i++) {
			infItem[i] = raschItem[i] * (1.0 - raschItem[i]);
		}	
		return infItem;
	}
	
	public static double[] buildInfTest (double dl){
		return oplToInfItem(buildOPLItem(dl));
	}

	public static double[] buildInfTest (ArrayList<Item> test){
		double[] sumOfInf = new double[CHECKPOINT];
		double[] infItem;
		
		for (Item i : test) {
			infItem = oplToInfItem(buildOPLItem(i.getDL()));
			i.setInfItem(infItem);
			for (int k=0;k<CHECKPOINT;k++) {
				sumOfInf[k] += infItem[k];
			}
		}
		return sumOfInf;
	}
	
	
}
