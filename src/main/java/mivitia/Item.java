/*
 * Holds one test item's parameters, text and information curve. The constructors that take a
 * difficulty level compute the curve at once through InformationFunc and total it into sumOfInf,
 * while the no-argument constructor leaves the curve null.
 */
package mivitia;

public class Item {
	private int id;
	private double differ_lvl; //use for Rasch / 1PL
	private double discrim_pow; //use for 2PL
	private double time;
	private double probItem;
	private double[] infItem; //information at each theta point
	private double sumOfInf;
	private String text;
	
	public Item(){
		id = 0;
		differ_lvl = 0.0;
		discrim_pow = 0.0;
		time = 0.0;
		probItem = 0.0;
		infItem = null;
		sumOfInf = 0.0;	
	}
	
	/**
	 * discrim_pow and time stay 0.0 and text stays null.
	 */
	public Item(int id, double dl) {
		this.id = id;
		differ_lvl = dl;
		calcInfItem();
	}
	
	public Item(int id, double dc_pow ,double dl, double time) {
		this.id = id;
		differ_lvl = dl;
		discrim_pow = dc_pow;
		this.time = time;
		calcInfItem();
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() {
		return this.text;
	}
	
	public double getDiscrim_pow() {
		return discrim_pow;
	}

	public void setDiscrim_pow(double discrim_pow) {
		this.discrim_pow = discrim_pow;
	}

	public double getTime() {
		return time;
	}

	public void setTime(double time) {
		this.time = time;
	}

	public void setDL(double dl) {
		this.differ_lvl = dl;
	}
	
	public void setID(int id) {
		this.id = id;
	}
	
	public int getID() {
		return this.id;
	}
	
	public double getDL() {
		return this.differ_lvl;
	}
	
	public double[]getInfItem( ) {
		return this.infItem;
	}
		
	public double getSumOfInf() {
		return this.sumOfInf;
	}
	
	public void setInfItem(double[]infItem) {
		this.infItem = infItem;
	}
	
	public double getProbItem() {
		return probItem;
	}

	public void setProbItem(double probItem) {
		this.probItem = probItem;
	}
	
	/**
	 * Replaces infItem with the curve for the current differ_lvl and adds its entries into
	 * sumOfInf, which starts at zero in a new Item.
	 */
	public void calcInfItem() {
		this.infItem = InformationFunc.buildInfTest(this.differ_lvl);
		for(double i:this.infItem) {
			this.sumOfInf+=i;
		}
	}
	
}
