/*
 * Builds a generated item bank and constraint, runs step A once with option 'P', then runs step B
 * twice on the same MTC_PV5 instance, first with option 'H' and then with option 'P'. Both step B
 * runs read the single step A pool held inside mtc, so the second run only copies the step A time.
 * For each step B run the program prints the result size, SAD average and SD, the top forms and
 * duplicate checks. It then prints elapsed-time ratios between the two runs and tags each result
 * with the method type, step times and success flag.
 */
package mivitia;

import java.util.ArrayList;

public class MTCTesterNoHash {
	public static void main(String[] args) throws InterruptedException {

		long startTime = 0;

		long stepAEstTimeS = 0;
		long stepBEstTimeS = 0;

		long stepAEstTimeP = 0;
		long stepBEstTimeP = 0;

		int bankItem = 5000;
		int level = 3;
		int totalItem = 10;
		int totalForm = 20;
		int optimizeRate = 30;
		int dupItem = 3;
		int loop = 160000;
		// The bee count is the number of available processors; the printed split uses integer
		// division, so 160000 loops on 8 processors shows 20000 loops x 8 bees.
		int bee = Runtime.getRuntime().availableProcessors();
		int betaA = 1;
		int betaB = 1;

		boolean isSuccessS = false;
		boolean isSuccessP = false;

		ArrayList<Item> initCon = new ArrayList<>();
		initCon.add(new Item(0, 0.0));
		initCon.add(new Item(1, 0.30000000000000027));
		initCon.add(new Item(2, 0.9000000000000004));
		initCon.add(new Item(3, 1.0200000000000005));
		initCon.add(new Item(4, 1.1999999999999993));
		initCon.add(new Item(5, 1.5));
		initCon.add(new Item(6, 1.62));
		initCon.add(new Item(7, 1.8000000000000007));
		initCon.add(new Item(8, 1.8000000000000007));
		initCon.add(new Item(9, 1.8000000000000007));

		// The ten (id, value) items above are turned into the target information array that is
		// printed below and passed to genConstraint.
		double[] infoConstr = InformationFunc.buildInfTest(initCon);

		GenerateCollections genset = new GenerateCollections();
		ItemBank itemBank = genset.genItemBank("Calculus_I", bankItem, level);
		// The constraint asks for totalForm forms of totalItem items each, with dupItem as the
		// overlap value that MTC_PV5 later passes to step B.
		Constraint constr = genset.genConstraint("CalculusI-Midterm-Exam", infoConstr,totalItem, totalForm, optimizeRate, dupItem);

		System.out.println("============================================================");
		System.out.println("The Automated Equivalent Multiple Test Form Constructor");
		System.out.println("============================================================\n");

		System.out.println("ItemBank: "+ bankItem);
		System.out.print("Constraint Inf: ");
		for (double i : infoConstr) {
			System.out.print(i + " ");
		}
		System.out.println("\nConstraint: "
				+ "SumOfInf=" + constr.getSumOfInfoConstr() + ", totalItem=" + totalItem
				+ ", TotalForm=" + totalForm + "\n");

		System.out.println("\nParallel No-Hash : "+ (loop / bee) + " loops x " + (bee) + " bees");

		// step A
		System.out.println("\nStep A : Running...\n");
		startTime = System.currentTimeMillis();
		MTC_PV5 mtc = new MTC_PV5(loop, bee, itemBank, constr);
		// Option 'P' selects the bee algorithm variant that also receives the bee count; the
		// elapsed wall-clock milliseconds around this call become the step A time.
		mtc.stepA('P', betaA);
		stepAEstTimeS = System.currentTimeMillis() - startTime;

		ArrayList<TestForm> resultA_S = mtc.getResultA();
		mtc.printTopNResultA(10);
		System.out.println("Time elasped: "+ (stepAEstTimeS / 1000.0) + " sec\n");

		// isDup looks for a repeated item inside each form, while isDupItemListbtwTest looks for
		// two forms with identical item lists.
		System.out.println("resultA isDup:  " + mtc.isDup(resultA_S));
		System.out.println("isDupItemListbtwTest: " + mtc.isDupItemListbtwTest(resultA_S));

		// step B
		System.out.println("\nStep B : Running...\n");
		startTime = System.currentTimeMillis();
		// Option 'H' routes to StepBPool_v2.BeeAlgorithm_P2; the returned flag is true only when
		// exactly totalForm forms were selected.
		isSuccessS = mtc.stepB('H', betaB);
		stepBEstTimeS = System.currentTimeMillis() - startTime;

		// Take this result now, because the second stepB call overwrites the resultB held by
		// mtc.
		ResultTestSet resultB_S = mtc.getResultB();

		System.out.println("\n\nStep B time elasped: "+ (stepBEstTimeS / 1000.0) + " sec\n");
		System.out.println("resultB size: " + resultB_S.getTestSet().size());
		System.out.println("Average SADs: " + resultB_S.getSADsAvg());
		System.out.println("SD of SADs: " + resultB_S.getSD());
		// mtc prints its current resultB and isSuccess, so this has to come before the second
		// stepB.
		mtc.printTopNResultB(totalForm);

		System.out.println("\nChecking Error...");
		System.out.println("   - isDupTestID: " + mtc.isDupTestID(resultB_S.getTestSet()));
		System.out.println("   - isDupItemIDbtwTest: " + mtc.isDupItemIDbtwTest(resultB_S.getTestSet()));

		System.out.println("\nStatus isSuccess : " + isSuccessS);
		System.out.println();

		// ### Parallel Testing
		System.out.println("\n###############################################################");
		System.out.println("###############################################################\n");
		System.out.println("\nParallel : "+ (loop / bee) + " loops x " + (bee) + " bees");

		System.out.println("\nStep A : Loaded\n");
		// Step A is not run again, so both sides of fasterRateA hold the same time: the ratio is
		// 1.0, or NaN when the measured time was 0 ms (0.0 / 0).
		stepAEstTimeP = stepAEstTimeS;

		// step B
		System.out.println("\nStep B : Running...\n");
		startTime = System.currentTimeMillis();
		// Option 'P' routes to StepBPool_noHash.BeeAlgorithm_P2, using the same resultA produced
		// at the step A call above.
		isSuccessP = mtc.stepB('P', betaB);
		stepBEstTimeP = System.currentTimeMillis() - startTime;

		ResultTestSet resultB_P = mtc.getResultB();

		System.out.println("\n\nStep B time elasped: "+ (stepBEstTimeP / 1000.0) + " sec\n");
		System.out.println("resultB size: " + resultB_P.getTestSet().size());
		System.out.println("Average SADs: " + resultB_P.getSADsAvg());
		System.out.println("SD of SADs: " + resultB_P.getSD());
		mtc.printTopNResultB(totalForm);

		System.out.println("\nChecking Error...");
		System.out.println("   - isDupTestID: " + mtc.isDupTestID(resultB_P.getTestSet()));
		System.out.println("   - isDupItemIDbtwTest: " + mtc.isDupItemIDbtwTest(resultB_P.getTestSet()));

		System.out.println("\nStatus isSuccess : " + isSuccessP);
		System.out.println();

		// Compare

		double fasterRateA = (double) stepAEstTimeS / stepAEstTimeP;
		// A ratio above 1 means the second step B run was quicker; for example 4000 ms then 2000
		// ms gives 2.0. Because this is double division, a 0 ms second run gives Infinity, or NaN
		// when both runs took 0 ms.
		double fasterRateB = (double) stepBEstTimeS / stepBEstTimeP;
		// Both step times are summed before dividing, so the longer step weighs more: A 1000/1000
		// and B 4000/2000 gives 5000/3000 ≈ 1.67.
		double fasterRateAll = ((double) (stepAEstTimeS + stepBEstTimeS) / (stepAEstTimeP + stepBEstTimeP));

		System.out.println();
		System.out.println("Parallel No-Hash: " + isSuccessS);
		System.out.println("Average SADs: " + resultB_S.getSADsAvg());
		System.out.println("SD of SADs: " + resultB_S.getSD());

		System.out.println();
		System.out.println("Parallel: " + isSuccessP);
		System.out.println("Average SADs: " + resultB_P.getSADsAvg());
		System.out.println("SD of SADs: " + resultB_P.getSD());

		System.out.println();

		System.out.println("StepA Faster Rate: " + fasterRateA);
		System.out.println("StepB Faster Rate: " + fasterRateB);
		System.out.println("All Faster Rate: " + fasterRateAll);

		// Each result object records its own method type, timings and success flag; only resultB_P
		// also receives the constraint ID.
		resultB_S.setMethodType(MethodType.Parallel);
		resultB_S.setStepATime(stepAEstTimeS);
		resultB_S.setStepBTime(stepBEstTimeS);
		resultB_S.setSuccess(isSuccessS);

		resultB_P.setConstraintID(constr.getID());
		resultB_P.setMethodType(MethodType.Parallel);
		resultB_P.setStepATime(stepAEstTimeP);
		resultB_P.setStepBTime(stepBEstTimeP);
		resultB_P.setSuccess(isSuccessP);

	}
}
