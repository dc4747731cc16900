/*
 * Runs one end-to-end experiment. It builds a random bank of 50 items, makes a target information
 * curve from five fixed difficulty levels, attaches text to the items and prints them. It then
 * runs the parallel form constructor MTC_PV6 in two steps. Step A's candidate forms and step B's
 * final forms are printed with timings and duplicate checks, and the step B result is saved to a
 * text file along with the constraint and bank.
 */
package mivitia;

import java.util.ArrayList;

public class MTCTester {
	public static void main(String[] args) throws InterruptedException {
		
	/*************
		 *Parameter 
	   *************/
		long startTime=0, stepAEstTimeS=0, stepBEstTimeS=0, stepAEstTimeP=0, stepBEstTimeP=0;
		int bankItem = 50;
		int level = 2;
		int totalItem = 5;
		int totalForm = 10;
		int optimizeRate = 30; // not used
		int dupItem = 2;
		int loop = 5000;
		// One bee per available processor; the header prints loop / bee with integer division, so
		// 5000 loops on 8 processors shows 625.
		int bee = Runtime.getRuntime().availableProcessors();
		int betaA=1 , betaB=1;
		boolean isSuccessS = false;
		boolean isSuccessP = false;
		
		/*************
		 *Initial parameter 
	   *************/
		ArrayList<Item> initCon = new ArrayList<Item>();
		// Five difficulty levels spaced 0.3 apart around 0; their summed information at each
		// checkpoint, computed below, becomes the constraint's target curve.
		initCon.add(new Item(0,-0.5999999999999996));
		initCon.add(new Item(1,-0.2999999999999998));
		initCon.add(new Item(2,0.0));
		initCon.add(new Item(3,0.30000000000000027));
		initCon.add(new Item(4,0.5999999999999996));
		
		double [] infoConstr = InformationFunc.buildInfTest(initCon);
		/*************
		 *Initial Constraint 
	   *************/	
		GenerateCollections genset = new GenerateCollections();
		ItemBank itemBank = new ItemBank("test", bankItem);
		Constraint constr = genset.genConstraint("test-sim",infoConstr, totalItem, totalForm, optimizeRate, dupItem);

		/*************
		 *Add Text in to item 
	   *************/	
		TextReader.addTextToItem(itemBank.getAllItem(), "social_onet_same2.txt");
		//display text in item id order
		int id = 1;
		ArrayList<Item> ib = itemBank.getAllItem();
		// Prints items in ID order starting at 1 by rescanning the list from the start after each
		// match, so the cost grows with the square of the bank size. It stops once ID bankItem is
		// printed, or when a scan finds no item with the wanted ID.
		for(int i=0; i<ib.size(); i++){
			if (ib.get(i).getID()==id){
				System.out.println(id+": "+ib.get(i).getDL()+" - "+ib.get(i).getText());
				id++;
				i=-1; // restart the scan from the first item
			}
			if (id==bankItem+1) break;
		}
		
		/*************
		 *Multiple Testing Constructor 
	   *************/	
		System.out.println("============================================================");
		System.out.println("The Automated Equivalent Multiple Test Form Constructor");
		System.out.println("============================================================\n");
		System.out.println("ItemBank: "+bankItem);
		System.out.print("Constraint Inf: ");
		for (double inf : infoConstr) {
			System.out.print(inf+" ");
		}
		System.out.println("\nConstraint: SumOfInf="+constr.getSumOfInfoConstr()+", totalItem="+totalItem+", TotalForm="+totalForm+"\n");
		
		//Parallel	
		/////////////////////////////////
		System.out.println("\nParallel : "+loop/bee+" loops x "+bee+" bees");
		System.out.println("\nStep A : Running...\n");
		startTime = System.currentTimeMillis();
		// stepB runs on the same MTC_PV6 instance after stepA. Each step's elapsed time is the
		// wall-clock difference in milliseconds, printed in seconds.
		MTC_PV6 mtc = new MTC_PV6(loop,bee, itemBank, constr);
		mtc.stepA('P',betaA);
		stepAEstTimeP = System.currentTimeMillis()-startTime;
		ArrayList<TestForm> resultA_P = mtc.getResultA();
		mtc.printTopNResultA(10);
		System.out.println("Time elasped: "+stepAEstTimeP/1000.0+" sec\n");	
		System.out.println("resultA isDup:  "+mtc.isDup(resultA_P));
		System.out.println("isDupItemListbtwTest: "+mtc.isDupItemListbtwTest(resultA_P));
		System.out.println("\nStep B : Running...\n");
		startTime = System.currentTimeMillis();
		isSuccessP = mtc.stepB('P',betaB);
		stepBEstTimeP = System.currentTimeMillis()-startTime;

		ResultTestSet resultB_P = mtc.getResultB(); 
		System.out.println("\n\nStep B time elasped: "+stepBEstTimeP/1000.0+" sec\n");	
		System.out.println("resultB size: "+resultB_P.getTestSet().size());
		System.out.println("Average SADs: "+resultB_P.getSADsAvg());
		System.out.println("SD of SADs: "+resultB_P.getSD());
		mtc.printTopNResultB(totalForm);
		System.out.println("\nChecking Error...");
		System.out.println("   - isDupTestID: "+mtc.isDupTestID(resultB_P.getTestSet()));
		System.out.println("   - isDupItemIDbtwTest: "+mtc.isDupItemIDbtwTest(resultB_P.getTestSet()));
		System.out.println("\nStatus isSuccess : "+isSuccessP);
		System.out.println();
		/////////////////////////////////
		
		//save result file
		resultB_P.setConstraintID(constr.getID());
		resultB_P.setMethodType(MethodType.Parallel);
		resultB_P.setStepATime(stepAEstTimeP);
		resultB_P.setStepBTime(stepBEstTimeP);
		resultB_P.setSuccess(isSuccessP);
		resultB_P.saveResultFile(constr, itemBank, "C:\\Users\\alex\\Desktop\\test_result1_no.txt");

	}
}
