/*
 * Runs one timed test-assembly experiment from the command line. genInfoConstrLv builds a
 * reference test from level-banded synthetic items and turns it into a target information curve
 * through InformationFunc.buildInfTest. main wraps that curve in a Constraint, loads an item bank
 * from the database, and runs MTC_PV5 step A and then step B on the same object. It prints timings
 * and duplicate checks, then stamps the step B result with its settings.
 */
package mivitia;

import java.util.ArrayList;

public class CollectResult {

	/**
	 * Band boundaries are cumulative ceilings. For totalItem 3 and level 2: ceil(0.3)=1,
	 * ceil(0.6)=1, ceil(1.2)=2, giving boundaries 1, 2, 4, so items 0, 1 and 2 fall in bands 0, 1
	 * and 2. Rounding up can push boundaries past totalItem, leaving later bands short or empty.
	 */
	private static double[] genInfoConstrLv(int totalItem, int level) {
//		Share of items per difficulty band (bands 0..4), by level:
//		0: 40% 20% 20% 10% 10%
//		1: 20% 40% 20% 10% 10% 
//		2: 10% 20% 40% 20% 10% 
//		3: 10% 10% 20% 40% 20% 
//		4: 10% 10% 20% 20% 40%
		
		double[] ratio = new double[5];
		// A level outside 0..4 leaves every ratio at 0, so all boundaries are 0 and an empty list
		// reaches buildInfTest.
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

		int[] num = new int[5];
		for (int r = 0; r < 5; r++) {
			if (r == 0)
				num[r] = (int) Math.ceil(ratio[r] * totalItem);
			else
				num[r] = num[r - 1] + (int) Math.ceil(ratio[r] * totalItem);
		}

		ArrayList<Item> initCon = new ArrayList<Item>();
		for (int i = 0; i < totalItem; i++) {
			// Each item's id is its 1-based position, passed as i + 1.
			if (i < num[0])
				initCon.add(GenItemSet.genItemByLevel(0, i + 1));
			else if (i < num[1])
				initCon.add(GenItemSet.genItemByLevel(1, i + 1));
			else if (i < num[2])
				initCon.add(GenItemSet.genItemByLevel(2, i + 1));
			else if (i < num[3])
				initCon.add(GenItemSet.genItemByLevel(3, i + 1));
			else if (i < num[4])
				initCon.add(GenItemSet.genItemByLevel(4, i + 1));
		}

		// The returned array is both printed here and used as the constraint's target.
		double[] infoConstr = InformationFunc.buildInfTest(initCon);
		System.out.println("Constraint Info: ");
		for (double info : infoConstr)
			System.out.print(info + " ");
		
		return infoConstr;
	}
	

	public static void main(String[] args) throws InterruptedException {
		
		long startTime = 0;
		long stepAEstTime = 0;
		long stepBEstTime = 0;
		
		int bankItem = 2000;
		// Only printed; the constraint is built from conLevel.
		int level = 2;
		int totalItem = 3;
		int totalForm = 3;
		int optimizeRate = 30;
		double dupRate = 0.35;
		// (int) truncates: 3 * 0.35 = 1.05 gives 1 duplicate item.
		int dupItem = (int)(totalItem*dupRate);
		int loop = 5000;
		// One worker per available processor is passed to MTC_PV5 as its second argument.
		int bee = Runtime.getRuntime().availableProcessors();
		int betaA = 10;
		int betaB = 10;
		boolean isSuccess = false;
		
		int conLevel = 2;
		double[] infoConstr = genInfoConstrLv(totalItem, conLevel);
		
		/* Generate Database */
		GenerateCollections genset = new GenerateCollections();
		// The item bank comes from the database with arguments 1 and 1, not from the synthetic
		// generator.
		ItemBank itemBank = genset.getItemBankFromDB(1,1); // DB
		Constraint constr = genset.genConstraint("Intro Anatomy Test",infoConstr,totalItem,totalForm,optimizeRate,dupItem);
		
		System.out.println("### Test Construction Info ###");
		System.out.println("Core: "+bee+" , Loops: "+loop);
		System.out.println("[ItemBank] Size: "+itemBank.getTotalItem()+" , level: "+level);
		System.out.println("[Constraint] level: "+ level );
		System.out.println("Duplicate Rate: "+dupRate+" , DupItem: "+dupItem);
		System.out.println("BetaA: "+betaA+" , BetaB: "+betaB);
		
		/* FUNC. MTC_PV5 */
		MTC_PV5 mtc = new MTC_PV5(loop,bee,itemBank,constr);
		
		/* STEP A */
		ArrayList<TestForm> resultA;
		System.out.println("\nStep A : Running....\n");		
		startTime = System.currentTimeMillis();
		// Steps run in sequence on the same mtc object, with 'P' and each step's beta; results are
		// read through the getters after each step returns.
		mtc.stepA('P',betaA);
		// Wall-clock milliseconds; they are divided by 1000.0 only for display and stored raw
		// below.
		stepAEstTime = System.currentTimeMillis() - startTime;
		resultA = mtc.getResultA();
		mtc.printTopNResultA(10);
		
		System.out.println("Time elasped: "+stepAEstTime/1000.0+" sec\n");
		
		System.out.println("resultA isDup:  " + mtc.isDup(resultA));
		
		
		/* STEP B */
		long startTimeB;
		ResultTestSet resultB;
		System.out.println("\nStep B : Running...\n");
		startTimeB = System.currentTimeMillis();
		// The returned flag is printed and also stored on the result.
		isSuccess = mtc.stepB('P',betaB);
		stepBEstTime = System.currentTimeMillis() - startTimeB;
		resultB = mtc.getResultB();
		
		System.out.println("\nChecking Error...");
		// Checks the final form set for repeated test ids and for items shared between forms.
		System.out.println("   - isDupTestID: "+mtc.isDupTestID(resultB.getTestSet()));
		System.out.println("   - isDupItemIDbtwTest: "+mtc.isDupItemIDbtwTest(resultB.getTestSet()));
		System.out.println();

		System.out.println("Core: "+bee+" , Loops: "+loop);
		System.out.println("[ItemBank] Size: "+itemBank.getTotalItem()+" , level: "+level);
		System.out.println("[Constraint] level: "+ level );
		System.out.println("Duplicate Rate: "+dupRate+" , DupItem: "+dupItem);
		System.out.println("BetaA: "+betaA+" , BetaB: "+betaB);
		
		System.out.println("\nStatus isSuccess : " +isSuccess);
		System.out.println("resultB size: " + resultB.getTestSet().size());
		System.out.println("Average SADs: " + resultB.getSADsAvg());
		System.out.println("SD of SADs: " + resultB.getSD());
		System.out.println("\nStep A Time elasped: "+stepAEstTime/1000.0+" sec");
		System.out.println("Step B Time elasped: "+stepBEstTime/1000.0+" sec");
		System.out.println("Total Time: "+(stepAEstTime/1000.0+stepBEstTime/1000.0)+" sec");
		
		// Tags the result with the constraint id, the parallel method type, both step times in
		// milliseconds and the success flag.
		resultB.setConstraintID(constr.getID());
		resultB.setMethodType(MethodType.Parallel);
		resultB.setStepATime(stepAEstTime);
		resultB.setStepBTime(stepBEstTime);
		resultB.setSuccess(isSuccess);
		
		mtc.printTopNResultB(1);
	}
	

}
