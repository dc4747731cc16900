/*
 * Summarizes a set of test forms and stores or reports the summary. The constructor computes, from
 * each form's five information values, the average and sample standard deviation of the sum of
 * absolute differences from the first form, plus the information summed over all forms at each
 * checkpoint. Timing, success, constraint and method come in through setters and are only echoed
 * by saveResultFile, which appends a text report, and insertResultToDB, which writes one ResultSet
 * row and one SelectedTestForm row per item of every form.
 */
package mivitia;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

public class ResultTestSet {
	private int constraintID;
	private double SD;
	private double avgSADs;
	private ArrayList<TestForm> testSet;
	/**
	 * Information summed over all forms at each of five checkpoints, filled by calcTestSetInfo.
	 */
	private double[] testSetInfo;
	private boolean isSuccess;
	private long stepATime;
	private long stepBTime;
	private MethodType methodType;
	
	
	/**
	 * The list is kept, not copied; an empty list throws at get(0) inside calcSD_SADs.
	 */
	public ResultTestSet(ArrayList<TestForm> testSet)
	{
		this.testSet=testSet;
		this.SD=calcSD_SADs(testSet);
		this.avgSADs=this.calcSADs();
		this.testSetInfo = calcTestSetInfo(testSet);
	}
	
	public void exportResultCSV(int resID)
	{
		// JDBC
		try {

				System.out.println("Saving csv result . . .");
				Class.forName("com.mysql.jdbc.Driver");
				System.out.println("Driver Loaded Success");
	
				String url ="jdbc:mysql://localhost:3306/mtc_project";
				try (Connection conn = DriverManager.getConnection(url,"root","root")) {
				System.out.println("Connection Success");
	
				Statement stmt = conn.createStatement();
				
				// The server writes the file, and refuses one that already exists.
				String filename = new File(System.getProperty("java.io.tmpdir"), "result-" + resID + ".csv").getPath();
				// The query reads columns of testtable, not fields of this object, and the path is
				// built from this JVM's temp directory but used by the database server.
				String query = "SELECT id,text,price into OUTFILE  '"+filename+"' "
					  + "FIELDS TERMINATED BY ',' FROM testtable t";
				stmt.executeQuery(query);
				
				conn.close();
				}
	
				System.out.println("Insert completed!");
				System.out.println("Connection closed\n");
	
			} catch (Exception e) {
				System.err.println("Got an exception! ");
				System.err.println(e.getMessage());
				e.printStackTrace();
			}
		
		
	}
	
	
	public void insertResultToDB()
	{
		
		// JDBC
		try {

				System.out.println("Inserting into Database . . .");
				Class.forName("com.mysql.jdbc.Driver");
				System.out.println("Driver Loaded Success");
	
				String url ="jdbc:mysql://localhost:3306/TopicNT";
				try (Connection conn = DriverManager.getConnection(url,"root","root")) {
				System.out.println("Connection Success");
	
				Statement stmt = conn.createStatement();
				
				int success = (isSuccess) ? 1:0;
				
				String sql = "INSERT INTO ResultSet " +
			           "(constraintsID,AverageSADs,SD,StepATime,StepBTime,IsSuccess,theta1,theta2,theta3,theta4,theta5) VALUES " +
					   "('"+constraintID+"','"+avgSADs+"','"+SD+"','"+stepATime+"','"+stepBTime+"','"+success+"','"+this.testSetInfo[0]+"','"+this.testSetInfo[1]+"','"+this.testSetInfo[2]+"','"+this.testSetInfo[3]+"','"+this.testSetInfo[4]+"')";
	            stmt.executeUpdate(sql);
				
				// Takes the highest ResultID as the row just inserted, so the item rows below
				// point at it.
				ResultSet rs =  stmt.executeQuery("SELECT MAX(ResultID) AS lastestID FROM ResultSet");
				rs.next();
				
				int resultID = rs.getInt("lastestID");

				SelectedTest st = new SelectedTest(resultID,testSet);
				ArrayList<double[]> testSetInfo = st.getTestSetInfo();
				for (TestForm t : testSet) {
						
						// indexOf gives the first equal form, whose position is also the
						// SelectedTestFormID written below.
						double[] testInfo = testSetInfo.get(testSet.indexOf(t));
						for (Item item : t.getItemList()) {
							
						sql = "INSERT INTO SelectedTestForm " +
					           "(ResultID"+",SelectedTestFormID,ItemID,SD,AvgSADs,theta1,theta2,theta3,theta4,theta5) VALUES " +
							   "('"+resultID+"','"+testSet.indexOf(t)+"','"+item.getID()+"','"+st.getSD()+"','"+st.getAvgSADs()+"','"+testInfo[0]+"','"+testInfo[1]+"','"+testInfo[2]+"','"+testInfo[3]+"','"+testInfo[4]+"')";
	                        stmt.executeUpdate(sql);
						}
				}
				
				
				conn.close();
				}
	
				System.out.println("Insert completed!");
				System.out.println("Connection closed\n");
	
			} catch (Exception e) {
				System.err.println("Got an exception! ");
				System.err.println(e.getMessage());
				e.printStackTrace();
			}
		
		
	}
	
	public void saveResultFile(Constraint constr,ItemBank itemBank,String path)
	{	
		System.out.println("Saving to result.txt . . .");
		
		FileWriter fw;
		try {
			// true opens the file in append mode, so each call adds a block after earlier results.
			fw = new FileWriter(path ,true);
	        BufferedWriter bw = new BufferedWriter(fw); 
	        bw.write("[Item Bank Details]");
	        bw.write("\nItemBank ID: "+itemBank.getID());
	        bw.write("\nSize: "+itemBank.getTotalItem());
	        bw.write("\n\n[Constraint Details]");
	        bw.write("\nConstraint ID: "+constr.getID());
	        bw.write("\nName : "+constr.getName());
	        bw.write("\nTotalItem: "+constr.getTotalItem() +", TotalForm: "+constr.getTotalForm());
	         bw.write("\nDuplicateItem: "+constr.getDuplicateItem());
	         bw.write("\nSum of Info:"+constr.getSumOfInfoConstr()+"\nInfo: ");
	         for (double inf : constr.getInfoConstr()) {
	        	 bw.write(inf +" ");
			}
	         
	        bw.write("\n\n[Result Property]");
	        bw.write("\nMethod: "+methodType);
	        bw.write("\nStatus isSuccess: "+ isSuccess + " - " + testSet.size() +"/"+ constr.getTotalForm());
	        bw.write("\nSD: "+SD);
	        bw.write("\nAverage of SADs: "+avgSADs);
	        // Times are divided by 1000.0 and labelled seconds, so the stored values are taken as
	        // milliseconds.
	        bw.write("\nStepA Time: "+(stepATime/1000.0)+" sec");
	        bw.write("\nStepB Time: "+(stepBTime/1000.0)+ " sec");
	        bw.write("\nTotal Time: "+((stepATime/1000.0)+(stepBTime/1000.0))+" sec");
	        bw.write("\n\n===============================================================\n\n");
	        bw.close();	        
	        System.out.println("Result has been saved!\n");
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	private double[] calcTestSetInfo(ArrayList<TestForm> testList)
	{
		double[] sumOfInfo = {0,0,0,0,0};
		for (TestForm test : testList) {
			double[] info = InformationFunc.buildInfTest(test.getItemList());
			// Assumes each info array holds at least five values, the same count as
			// OnePL.CHECKPOINT.
			for (int checkPoint = 0; checkPoint < 5; checkPoint++) {
				sumOfInfo[checkPoint] += info[checkPoint];	
			}	
		}
		return sumOfInfo;
	}
	
	public double  calcSADs()
	{
		double[] sads = new double[testSet.size()];
		
		// The first form is the baseline, so its own SAD is 0 and still counts in the average.
		double[] initTest = testSet.get(0).getInfData();
		for (TestForm test : testSet) {
			double[] testInfo = test.getInfData();

			double sumDeltaInfo = 0;
			for (int checkPoint = 0; checkPoint < 5; checkPoint++) {
				sumDeltaInfo += Math.abs(initTest[checkPoint] - testInfo[checkPoint]);
				// Rewritten at every checkpoint; the value left is the full sum. A form appearing
				// twice in the list fills only its first slot, leaving the later slot at 0.
				sads[testSet.indexOf(test)] = sumDeltaInfo;
			}
		}
		// Example: baseline info (1, 2, 3, 2, 1) and a second form (1, 1, 3, 3, 1) give SADs 0 and
		// 2, average 1.
		return Arrays.stream(sads).average().getAsDouble();
	}

	public  double calcSD_SADs(ArrayList<TestForm> testList)
	{		
		double sum = 0;
		double sumX=0;
		double x=0;
		double n = testList.size();
		TestForm initTest = testList.get(0);
		double[] delta = new double[testList.size()];
		for (TestForm test : testList) {
			double SADs = 0;
			double[] initInfo = initTest.getInfData();
			double[] testAInfo = test.getInfData();
			for (int cp = 0; cp < 5; cp++) {
				SADs += Math.abs(initInfo[cp]-testAInfo[cp]);
			}
			sum += SADs;
			delta[testList.indexOf(test)] = SADs;
		}
		double avgX  = sum / n;

		for (double sads : delta) 
		{
			x = sads;
			sumX += Math.pow((x-avgX),2);
		}
		// Sample deviation over n - 1; for the SADs 0 and 2 above it is sqrt(2/1) ≈ 1.41. One form
		// gives 1/0.0 = Infinity times 0, which is NaN.
		double sdTestList = Math.sqrt((1/(n-1))*sumX);
		return sdTestList;
		}
	
	public void setConstraintID(int constraintID) {
		this.constraintID = constraintID;
	}
	
	/**
	 * Replaces the value the constructor computed.
	 */
	public void setSD(double sD) {
		SD = sD;
	}
	
	public void setSuccess(boolean isSuccess) {
		this.isSuccess = isSuccess;
	}
	
	public void setStepATime(long stepATime) {
		this.stepATime = stepATime;
	}
	
	public void setStepBTime(long stepBTime) {
		this.stepBTime = stepBTime;
	}
	public MethodType getMethodType() {
		return methodType;
	}
	public void setMethodType(MethodType methodType) {
		this.methodType = methodType;
	}
	
	public boolean isSuccess() {
		return isSuccess;
	}
	
	public long getStepATime() {
		return stepATime;
	}
	
	public long getStepBTime() {
		return stepBTime;
	}
	
	public int getConstraintID() {
		return constraintID;
	}
	
	public double getSD() {
		return SD;
	}
	
	public double getSADsAvg() {
		return avgSADs;
	}
	
	public ArrayList<TestForm> getTestSet() {
		return testSet;
	}
	
	public double[] getTestSetInfo() {
		return testSetInfo;
	}
}
