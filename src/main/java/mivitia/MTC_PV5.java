package mivitia;

import java.util.ArrayList;
import java.util.HashSet;

public class MTC_PV5 {
	/**
	 * The candidate pool from the last stepA; it stays null until stepA runs with option 'P' or
	 * 'S'.
	 */
	private ArrayList<TestForm> resultA;
	/**
	 * This is null until the first stepB; printTopNResultB checks for that case before printing.
	 */
	private ResultTestSet resultB;
	
	private ArrayList<Item> allItem;
	private ItemBank itembank;
	private Constraint constr;
	
	private final int totalItem;
	private final int totalForm;
	private final int dupItem;
		
	private final int LOOP_LIMIT;	// Number of loop
	private int testID;
	private final int bees; // Processor Core;
	
	private boolean isSuccess;
	
	public MTC_PV5(int limit,int bee, ItemBank itemBank, Constraint constr) {
		this.constr = constr;
		totalItem = constr.getTotalItem();
    	totalForm = constr.getTotalForm();
    	dupItem = constr.getDuplicateItem();
    	
    	LOOP_LIMIT = limit;
        bees=bee;
        
        itembank = itemBank;
        allItem = itemBank.getAllItem();
        testID = 0;
        resultB = null;
        isSuccess = false;
        
        
	}
	
	/**
	 * One ID set is shared by all forms, so an item is reported at its second occurrence in any
	 * form in list order. For example, forms {4,7} then {7,9} report the second form with DupItem
	 * 7 and nDup=1.
	 */
	public boolean isDupItemIDbtwTest(ArrayList<TestForm> testSet){
		boolean isDup = false;
		HashSet<Integer> hs = new HashSet<Integer>();
		
		System.out.println("Check Duplicate Error Test ID btw Test");
		
		for (TestForm t : testSet){
			int nDup =0;
			boolean isPrint= false;
			
			for(Item i : t.getItemList()){
				if (!(hs.add(i.getID()))){
					isDup = true;
					// The form ID and label are printed only before the first duplicate of that
					// form; later duplicates only add their IDs to the same line.
					if (!isPrint){
						System.out.println("Error Test ID: "+t.getIdForm());
						System.out.print("DupItem ID: ");
					}
					isPrint=true;
					nDup++;
					System.out.print(i.getID()+ " ");
				}
			}
			
			if (isPrint){
				System.out.println("nDup="+nDup);
			}
			
		}
		
		return isDup;
	}
	
	public boolean isDupItemIDbyFitErr(ArrayList<TestForm> testSet){
		boolean isDup = false;
		HashSet<Item> hs = new HashSet<Item>();
		
		System.out.println("Check Duplicate Fitting Error Test ID: ");
		System.out.print("DupTest ID: ");
		for (TestForm t : testSet){
			// addAll returns false only when every item of the form was already in the set, so a
			// form is reported only if all its items appeared in earlier forms. For example, {1,2}
			// then {2,3} is not reported, because 3 is new.
			if (!(hs.addAll(t.getItemList()))){
				isDup = true;
				System.out.print(t.getIdForm()+" ");
			}
		}
		if (!isDup){
			System.out.println("none");
		}else{
			System.out.println();
		}
		
		return isDup;
	}
	
	public boolean isDupItemListbtwTest(ArrayList<TestForm> testSet){
		boolean isDup = false;
		HashSet<ArrayList<Item>> hs = new HashSet<>();
		int totalDup = 0;
		
		System.out.println("Check Duplicate Error Test ID btw Test");
		
		for (TestForm t : testSet){
			// Whole lists are set members, compared element by element in order, so the same items
			// in a different order do not count as a duplicate.
			if (!(hs.add(t.getItemList()))){
				isDup = true;
				totalDup++;
				System.out.println("Error Test ID: "+t.getIdForm());
			}
		}
		System.out.println("Total Dup: "+ totalDup);
		return isDup;
	}
	
	public boolean isDupTestID(ArrayList<TestForm> test){
		boolean isDup = false;
		HashSet<Integer> hs = new HashSet<Integer>();
		
		System.out.print("Duplicate Error Test ID: ");
		for (TestForm t : test){
			// Each form ID after the first occurrence is printed, so an ID used three times prints
			// twice.
			if (!(hs.add(t.getIdForm()))){
				System.out.print(t.getIdForm()+" ");
				isDup = true;
			}
		}
		
		if (!isDup){
			System.out.println("none");
		}else{
			System.out.println();
		}
		
		return isDup;
	}
	
	//check for duplicate items within each test form
	public boolean isDup(ArrayList<TestForm> test){
		// Only items inside one form are compared. A form's ID is printed once for each repeated
		// item, so a form holding one item three times prints its ID twice.
		boolean isDup = false;
		HashSet<Item> hs = new HashSet<Item>();
		
		System.out.print("Duplicate Error ID: ");
		for (TestForm t : test){
			for ( Item i : t.getItemList()){
				if (!(hs.add(i))){
					System.out.print(t.getIdForm()+" ");
					isDup = true;
				}
			}
			// Clearing the set after each form stops items from earlier forms counting against the
			// next one.
			hs.clear();
		}
		
		if (!isDup){
			System.out.println("none");
		}else{
			System.out.println();
		}
		
		return isDup;
	}
	
	public void stepA(char opt, int beta){
		
		// An option other than 'P' or 'S' leaves resultA unchanged.
		switch (opt) {
		case 'P' :
			resultA = StepAPool_v2.beeAlgorithm_P(itembank, constr, LOOP_LIMIT, bees, beta);
			break;
		case 'S' :
			resultA = StepAPool_v2.beeAlgorithm_S(itembank, constr, LOOP_LIMIT, beta);
			break;
		default :
			break;
		}
	}
	
		
	public boolean stepB(char opt, int beta) throws InterruptedException{
		
		// 'P' uses StepBPool_noHash with the bee count, 'H' uses StepBPool_v2 with the bee count,
		// and 'S' uses StepBPool_v2 without it. Any other option keeps the previous resultB for
		// the check below.
		switch (opt) {
		case 'P' :
			resultB = StepBPool_noHash.BeeAlgorithm_P2(resultA, totalForm, dupItem, bees, beta);
			break;
		case 'S' :
			resultB = StepBPool_v2.BeeAlgorithm_S(resultA, totalForm, dupItem, beta);
			break;
		case 'H' :
			resultB = StepBPool_v2.BeeAlgorithm_P2(resultA, totalForm, dupItem, bees, beta);
			break;
		default :
			break;
		}
		// Success requires exactly totalForm forms: 19 of 20 gives false.
		isSuccess = resultB.getTestSet().size()==totalForm;
		resultB.setSuccess(isSuccess);
		return isSuccess;
	}
	
	/**
	 * Sample standard deviation of fitErr with an n-1 divisor: fitErr values 1 and 3 give a mean
	 * of 2, sumX = 2 and sqrt(2/1) ≈ 1.414. A single form gives 1/0 * 0, which is NaN.
	 */
	public double calcSD(ArrayList<TestForm> testList){
		double sum = 0;
		double sumX = 0;
		double x = 0;
		double n = testList.size();
		double avgX;
		double sdTestList;
		
		
		for (TestForm i : testList){
			sum+= i.getFitErr();
		}
		avgX = sum / n;
		for (TestForm i : testList){
			x = i.getFitErr();
			sumX += Math.pow(x-avgX, 2);
		}
		sdTestList = Math.sqrt( (1/(n-1))*sumX);
		return sdTestList;
	}
	
	public double calcSD_SADs(ArrayList<TestForm> testList){
		double sum = 0;
		double sumX = 0;
		double x = 0;
		double n = testList.size();
		// Each form's SAD is measured against the first form, so the first form's own SAD is 0 and
		// is included in the mean. An empty list throws here.
		TestForm initTest = testList.get(0);
		double[] delta = new double[testList.size()];
		
		for (TestForm test : testList){
			double SADs=0;
			double[] initInfo = initTest.getInfData();
			double[] testAInfo = test.getInfData();
			// Only the first five information points are compared, so every form's info array must
			// hold at least five values.
			for (int i = 0; i < 5; i++){
				SADs = SADs + Math.abs(initInfo[i]-testAInfo[i]);
			}

			sum+= SADs;
			// The slot for each SAD is found with indexOf, which returns the first element equal
			// to the form.
			delta[testList.indexOf(test)] = SADs;
		}
		double avgX = sum / n;
		for (double sads : delta){
			x = sads;
			sumX += Math.pow(x-avgX, 2);
		}
		double sdTestList = Math.sqrt( (1/(n-1))*sumX);
		return sdTestList;
	}
	
	public void printResultA(){
		System.out.println("Total of resultA" );
		for (TestForm resA : resultA){
			System.out.println(resA.getDL());
		}
		System.out.println("Total of resultA: " + resultA.size() );
	}
	
	public void printAllResultA(){
		System.out.println("Total of resultA of target:" +constr.getSumOfInfoConstr());
		
		System.out.println();
		for (TestForm resA : resultA){
			System.out.println("ID:"+resA.getIdForm() + " bAvg:"+ resA.getDL() + " FitErr:"+ resA.fitErr+ " size: "+resA.getItemList().size());
			for ( Item ele :resA.getItemList()){
				System.out.println(" - "+ele.getID()+ " "+ele.getDL());
			}
			System.out.println();
		}
		
		System.out.println("Total of resultA: " + resultA.size() );
	}
	
	public void printTopNResultA(int n){
		System.out.println("Total of resultA of target(sumOfInf):" +constr.getSumOfInfoConstr());
		// This SD calls calcSD_SADs, which needs a non-empty resultA; stepA must therefore have
		// run first.
		System.out.println("SD: "+ calcSD_SADs(resultA));
		System.out.println();
		
		int i = 0;
		for (TestForm resA : resultA){
			// At most n forms are printed, in the pool's stored order.
			if (i==n) {
				break;
			}
			System.out.println("ID:"+resA.getIdForm() + " bAvg:"+ resA.getDL() + " sumOfFitErr:"+resA.getSumOfInfData()+ " FitErr:"+ resA.fitErr+ " size: "+resA.getItemList().size());
			for ( Item ele :resA.getItemList()){
				System.out.println(" - "+ele.getID()+ " "+ele.getDL()+ " "+ele.getSumOfInf());
			}
			i++;
			System.out.println();
		}
		System.out.println("Total of resultA: " + resultA.size() );
	}

	public void printTopNResultB(int n){
		if (resultB!=null){
			System.out.println("Total of resultB of target(sumOfInf): " +constr.getSumOfInfoConstr());
			System.out.println("Average of SADs: " +resultB.getSADsAvg());
			System.out.println("SD of SADs: "+ resultB.getSD());
			// This prints the flag from the latest stepB call, which matches resultB only until
			// stepB is called again.
			System.out.println("isSuccess: " + isSuccess);
			System.out.println();
			
			int i = 0;
			for (TestForm resB : resultB.getTestSet()){
				if (i==n) {
					break;
				}
				System.out.println("ID:"+resB.getIdForm() + " bAvg:"+ resB.getDL() + " sumOfFitErr:"+resB.getSumOfInfData()+ " FitErr:"+ resB.fitErr+ " size: "+resB.getItemList().size());
				for ( Item ele :resB.getItemList()){
					System.out.println(" - "+ele.getID()+ " "+ele.getDL()+ " "+ele.getSumOfInf());
				}
				i++;
				System.out.println();
			}
			
			System.out.println("Total of resultB: " + resultB.getTestSet().size());
		
		}else{
			System.out.println("Total of resultB: none");
		}
		
	}
	
	public ArrayList<TestForm> getResultA(){
		// The field itself is returned, so changes the caller makes to this list also change the
		// pool that stepB reads.
		return resultA;
	}
	
	public ResultTestSet getResultB(){
		return resultB;
	}
}
