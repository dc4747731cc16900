/*
 * Computes one-parameter logistic probabilities for difficulty b at five fixed ability points.
 */
package mivitia;

public class OnePL {
	
	protected final static double theta[] = {-2,-1,0.00,1,2};
	protected final static int CHECKPOINT = 5;
	
	protected static double[] buildOPLItem(double b)
	{
		double[] oplItem = new double[CHECKPOINT];
		
		for (int i = 0; i < CHECKPOINT; i++) {
			// Example: b = 0 gives 0.5 at theta 0.
			oplItem[i] = (1 / (1 + Math.exp(-1 * (theta[i] - b))));
		}		
		return oplItem;
	}

}
