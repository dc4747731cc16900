package mivitia;

import java.util.ArrayList;

public class InformationFunc extends OnePL {

	/**
	 * Under the Rasch model, information at each of five theta points is P(1-P). P=0.5 gives the
	 * maximum of 0.25, and P=0.9 gives 0.09.
	 */
	private static double[] oplToInfItem(double[] raschItem) {
		double[] infItem = new double[5];
		for (int i=0;i<5;i++) {
			double inf = raschItem[i] * (1.0 - raschItem[i]);
			infItem[i] = inf;
		}	
		return infItem;
	}
	
	public static double[] buildInfTest (double dl){
		double[] infItem = oplToInfItem(buildOPLItem(dl));
		return infItem;
	}

	/**
	 * Also stores each item's information on the item. An empty list gives five zeros.
	 */
	public static double[] buildInfTest (ArrayList<Item> test){
		double[] sumOfInf = new double[5];
		double dl;
		double[] infItem;
		
		for (Item i : test) {
			dl = i.getDL();
			infItem = oplToInfItem(buildOPLItem(dl));
			i.setInfItem(infItem);
			for (int k=0;k<5;k++) {
				sumOfInf[k] += infItem[k];
			}
		}
		return sumOfInf;
	}
	
	
}
