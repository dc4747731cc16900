/*
 * Holds one final result: an ID, the chosen tests and figures derived from them once at
 * construction. Each test's five-point information from InformationFunc.buildInfTest is kept per
 * test and summed into avgTestInfo. Each test's stored information is compared with the first
 * test's by summed absolute difference. The mean and sample standard deviation of those sums fill
 * avgSADs and SD, which the getters return.
 */
package mivitia;

import java.util.ArrayList;

/**
 * Data Structure: Final Test Results
 */
public class SelectedTest {
    int resultID;
	ArrayList<TestForm> selectedTest;
	ArrayList<double []> testSetInfo;
	double [] avgTestInfo;
	double SD;
	double avgSADs;
	
	
	public SelectedTest(int resultID, ArrayList<TestForm> selectedTest){
		this.resultID = resultID;
		this.selectedTest = selectedTest;
		testSetInfo = new ArrayList<double []>();
		avgTestInfo = calcTestInfo();
		SD = calcSD_SADs(selectedTest);
		
		// cal test info
		avgTestInfo = calcTestInfo();

	}
	
	// calculate summed test information of all selected tests
	private double[] calcTestInfo(){
		double [] sumInfo = new double[5];
		
		// init summation info
		sumInfo[0] = 0; sumInfo[1] = 0; sumInfo[2] = 0;
		sumInfo[3] = 0; sumInfo[4] = 0;
		
		for(TestForm test : selectedTest){
			double [] testInfo = InformationFunc.buildInfTest(test.getItemList());
			testSetInfo.add(testInfo);
			for(int i = 0; i < 5; i++){
				sumInfo[i] += testInfo[i];
			}
		}
		
		return sumInfo;
	}
	
	
	/**
	 * Also sets avgSADs, and the first test always scores 0 against itself. Example: sums 0, 2, 4
	 * give mean 2, squared deviations 8, and SD sqrt(8/2) = 2.
	 */
	public double calcSD_SADs(ArrayList<TestForm> testList) {
		
		double sum=0;
		double sumX=0;
		double x=0;
		double n=testList.size();
		TestForm initTest = testList.get(0);
		double[] delta = new double[testList.size()]; 
		for(TestForm test : testList) {
			double SADs = 0;
			double[] initInfo = initTest.getInfData();
			double[] testAInfo = test.getInfData();
			for(int i = 0;i < 5; i++) {
				SADs += Math.abs(initInfo[i] - testAInfo[i]);
			}
			sum+=SADs;
			delta[testList.indexOf(test)] = SADs;
		}

		double avgX = sum/n;	//平均值
		this.avgSADs = avgX;
		for(double sads:delta){
			x=sads;
			sumX+=Math.pow((x-avgX),2);
		}
		// With a single test, 1/(n-1) is infinite, and multiplied by a zero sum it yields NaN.
		double sdTestList=Math.sqrt((1/(n-1))*sumX);
		return sdTestList;
	}
	
	public int getResultID() {
		return resultID;
	}
	
	public ArrayList<TestForm> getSelectedTest() {
		return selectedTest;
	}

	public ArrayList<double []> getTestSetInfo() {
		return testSetInfo;
	}

	public double[] getAvgTestInfo() {
		return avgTestInfo;
	}


	public double getSD() {
		return SD;
	}
	public double getAvgSADs() {
		return avgSADs;
	}
}
