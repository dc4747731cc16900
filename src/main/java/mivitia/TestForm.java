package mivitia;

import java.util.ArrayList;

/**
 * This class represents the possible set of form test from all items.
 *
 */
public class TestForm extends InformationFunc{
	private int idForm;
	private ArrayList<Item> itemList;
	private double[] infData;
	private double sumOfInfData;
	private double DL;
	
	/**
	 * These public fields are also read and written directly, not only through the accessors.
	 */
	public double probTest;
	public double fitErr;
	public double sdForm;
	
	/**
	 * Constructor for initialize attribute of TestForm
	 */
	TestForm(){
		idForm = 0;
		itemList = new ArrayList<Item>();
		infData = null;
		DL = 0;	
		probTest = 0;
		fitErr = 0;
		sumOfInfData = 0.0;
	}

	/**
	 * Overloading constructor for initialize attribute of TestForm
	 * @param id id of TestForm
	 */
	TestForm(int id){
		idForm = id;
		itemList = new ArrayList<Item>();
		infData = null;
		DL = 0;	
		probTest = 0;
		fitErr = 0;
		sumOfInfData = 0.0;
	}
	
	public double getFitErr() {
		return fitErr;
	}

	public double getProbTest() {
		return probTest;
	}

	public void setProbTest(double probTest) {
		this.probTest = probTest;
	}

	public double getDL() {
		return DL;
	}

	public int getIdForm() {
		return idForm;
	}

	public void setIdForm(int idForm) {
		this.idForm = idForm;
	}

	public double[] getInfData() {
		return infData;
	}
	
	public double getSumOfInfData() {
		return sumOfInfData;
	}
	
	public ArrayList<Item> getItemList() {
		return itemList;
	}

	public void setItemList(ArrayList<Item> itemList) {
		this.itemList = itemList;
	}

	/**
	 * add single Item to TestForm
	 * @param i Item
	 */
	public void addItemToList(Item i) {
		this.itemList.add(i);
	}
	
	/**
	 * Calculation difficult level of TestForm and set as DL
	 */
	public void calcDL(){
		double sum = 0.0;
		int n = itemList.size();
		
		for (Item i : itemList) {
			sum += i.getDL();
		}
		
		// Floors the mean to three decimals, so 0.12345 becomes 0.123. An empty item list gives
		// NaN.
		DL = Math.floor((sum/n)*1000)/1000 ;
	}
	
	/**
	 * Calculation fit error to setting criteria of the algorithm
	 * @param InfoConstr infCriteria
	 */
	public void calcFitErr(double[] InfoConstr) {
		double sumOfDelta = 0.0;
		for(int i = 0; i < CHECKPOINT; i++) {
			// calcInfData must run first. For targets {1,1,1,1,1} and data {1,2,1,0,1}, fitErr is
			// 2.
			sumOfDelta += Math.abs(InfoConstr[i] - infData[i]);
		}
		fitErr = sumOfDelta;
	}
	
	/**
	 * Building the information data of the items and summing it
	 */
	public void calcInfData(){
		sumOfInfData = 0.0;
		infData = InformationFunc.buildInfTest(itemList);
		for(double inf : infData){
			sumOfInfData += inf;
		}
	}
	
	/**
	 * Calculation the standard deviation of TestForm items
	 */
	public void calcSD() {
		double sum = 0.0;
		double sumX = 0.0;
		double x = 0.0;
		double n = this.itemList.size();
		
		for (Item i : itemList) {
			sum += i.getDL();
		}
		
		// Calculation SD of DL
		double avgX = sum/n;
		
		for (Item i : itemList) {
			x = i.getDL();
			sumX += Math.pow((x-avgX), 2);
		}
		
		// Sample SD of item DLs. A form with one item gives NaN.
		this.sdForm = Math.sqrt((1/(n-1)) * sumX);
	}
	
	/**
	 * Calculation probability of TestForm
	 */
	public void calcProbTest(double sumOfProb) {
		// Requires a nonzero fitErr. sumOfProb is expected to be the sum of 1/fitErr over all
		// forms.
		this.probTest = (1/this.fitErr) / sumOfProb;
	}
	
	/**
	 * Calculation all values of TestForm
	 */
	public void calcAll(double[] InfConstr){
		calcDL();
		calcSD();
		// Order matters here, because calcFitErr reads the infData built by calcInfData.
		calcInfData();
		calcFitErr(InfConstr);
	}
}
