package mivitia;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public class MTC_Compute {
	public static void main(String[] args) throws InterruptedException, IOException {
        long startTime=0;

        long stepAEstTime=0;
        long stepBEstTime=0;

        int loop=80000;
        int bee=Runtime.getRuntime().availableProcessors();
        int betaA=10;
        int betaB=10;
        boolean isSuccess=false;

        System.out.println("##### The Equivalent Multiple Test Forms Constructor #####\n");
        System.out.println("[Database Connection]");
        
        // One argument is required: with no arguments this throws ArrayIndexOutOfBoundsException,
        // and non-numeric text throws NumberFormatException.
        int constrIndex = Integer.valueOf(args[0]);
        //genconstraint
        GenerateCollections genset = new GenerateCollections();
        
        //ByDB
        Constraint constr = genset.getConstraintFromDB(constrIndex);
        // The item bank is looked up with the fixed first argument 1 and the item bank ID stored
        // on the loaded constraint.
        ItemBank itemBank = genset.getItemBankFromDB(1, constr.getItemBankID());
        
        //generate Multi Test From Constructor
        MTC_PV5 mtc = new MTC_PV5(loop,bee,itemBank,constr);
                

        System.out.println("[Construction Property]");
        System.out.println("Bees Algorithm Setting :");
        System.out.println(" - Processor Core(Bees): "+bee+" , Initial loops: "+ loop);
        System.out.println(" - BetaA: "+betaA+" , BetaB: "+ betaB);
        System.out.println("ItemBank : ");
        System.out.println(" - ID: " + itemBank.getID());
        System.out.println(" - Subject: "+ itemBank.getName());
        System.out.println(" - Size: "+itemBank.getTotalItem());
        System.out.println(" - Average of Difficulty Level: "+itemBank.getAvgB());
        System.out.println("Constraint : ");
        System.out.println(" - ID: "+ constr.getID());
        System.out.println(" - Constraint Name: "+ constr.getName());
        System.out.println(" - Total Item: "+ constr.getTotalItem() + " , Total Test Forms: "+ constr.getTotalForm());
        // The percentage uses integer arithmetic: 3 duplicate items out of 10 gives 300/10 = 30, 1
        // of 3 is truncated to 33, and a constraint with 0 total items throws ArithmeticException.
        System.out.println(" - Duplicate Rate: "+ ((constr.getDuplicateItem()*100)/constr.getTotalItem()) + " , DupItem: "+ constr.getDuplicateItem());

        //step A
        System.out.println("\nStep A : Running....\n");
        startTime=System.currentTimeMillis();
        mtc.stepA('P',betaA);
        stepAEstTime = System.currentTimeMillis()-startTime;

        
        // The returned list is discarded; the pool stays inside mtc, where printTopNResultA and
        // stepB read it.
        mtc.getResultA();
        mtc.printTopNResultA(10);
        System.out.println("Step A : Completed!\n");

        System.out.println("Time elasped: "+ (stepAEstTime/1000.0) +" sec\n");  
        
        //append step time to log file
        FileWriter fw = new FileWriter("logResult.txt", true);
    	// The FileWriter is in append mode, so earlier runs are kept. Each entry is "1", a
    	// newline, then seconds and a newline: 12.5 then 3.0 give 1, 12.5, 1, 3.0 on four lines.
    	BufferedWriter bw = new BufferedWriter(fw);
    	bw.write("1\n"+(stepAEstTime/1000.0)+"\n");
    	bw.close();
         
        //step B
        System.out.println("\nStep B : Running...\n");
        startTime=System.currentTimeMillis();                
        // The flag is true only when step B selected exactly constr.getTotalForm() forms.
        isSuccess = mtc.stepB('P',betaB);
        stepBEstTime=System.currentTimeMillis()-startTime;
                
        ResultTestSet resultB = mtc.getResultB();
        
        System.out.println("Step B : Completed!");
        //append step time to log file
        fw = new FileWriter("logResult.txt", true);
    	bw = new BufferedWriter(fw);
    	// The step B entry is appended in the same two-line format as the step A entry, so a full
    	// run adds four lines.
    	bw.write("1\n"+(stepBEstTime/1000.0)+"\n");
    	bw.close();
        
    	//save
    	resultB.setConstraintID(constr.getID());
    	resultB.setMethodType(MethodType.Parallel);
    	resultB.setStepATime(stepAEstTime);
    	resultB.setStepBTime(stepBEstTime);
    	resultB.setSuccess(isSuccess);
        
        resultB.insertResultToDB();
        
        System.out.println("\n[Result]");
        System.out.println("Status isSuccess : " + isSuccess);
        System.out.println("resultB size: "+resultB.getTestSet().size()+ " of "+constr.getTotalForm());
        System.out.println("Average SADs: " + resultB.getSADsAvg());
        System.out.println("SD of SADs: " + resultB.getSD());
        System.out.println("\nStep A Time elasped: "+ (stepAEstTime/1000.0) +" sec");  
        System.out.println("Step B Time elasped: "+ (stepBEstTime/1000.0) +" sec");
        // The total is the sum of the two step times in seconds, for example 12.5 + 3.0 = 15.5.
        System.out.println("Total Time: "+ ((stepAEstTime/1000.0)+(stepBEstTime/1000.0)) +" sec");
        System.out.println("\nPlease Click \"Show the Result\" below to see details of the construction");
        
        
	}

}
