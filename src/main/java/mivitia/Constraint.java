/*
 * Holds the settings for building test forms: item and form counts, the number of allowed
 * duplicate items, and a target information array whose total is cached at construction. One
 * constructor takes the array directly and sets df_target to 0. The other derives the array from
 * df_target through InformationFunc.buildInfTest. id and itemBankID stay 0 until their setters are
 * called.
 */
package mivitia;

public class Constraint {
	private int id;
	private int itemBankID;
	private String name;
	private int totalItem;
	private int totalForm;
	private int duplicateItem;
	private double df_target;
	private double[] infoConstr;
	private double sumOfInfoConstr;

	
	public Constraint(	String name, 
						double[] infoForm, 
						int totalItem, 
						int totalForm,
						int duplicateItem) {
		super();
		
		this.name = name;
		this.totalItem = totalItem;
		this.totalForm = totalForm;
		this.duplicateItem = duplicateItem;
		this.df_target = 0.00; 		// No Difficulty | Use Infomation func. instead
		// The caller's array is kept and getInfoConstr returns it as it is, so a later change to
		// its entries leaves sumOfInfoConstr stale.
		this.infoConstr = infoForm;
		this.sumOfInfoConstr = 0.00;
		calcSumOfInfoConstr();
	}
	
	public Constraint(	String name,
						double df_target,
						int totalItem,
						int totalForm,
						int duplicateItem) {
		
		super();
		
		this.name = name;
		this.totalItem = totalItem;
		this.totalForm = totalForm;
		this.duplicateItem = duplicateItem;
		this.df_target = df_target;
		this.infoConstr = InformationFunc.buildInfTest(df_target);
		this.sumOfInfoConstr = 0.00;
		calcSumOfInfoConstr();
	}

	public String getName() {
		return name;
	}
	
	public int getID(){
		return id;
	}
	
	public void setID(int id){
		this.id = id;
	}
	
	public int getItemBankID(){
		return itemBankID;
	}
	
	public void setItemBankID(int itemBankID){
		this.itemBankID = itemBankID;
	}

	public int getTotalItem() {
		return totalItem;
	}

	public int getTotalForm() {
		return totalForm;
	}

	public double getDf_target() {
		return df_target;
	}
	
	public int getDuplicateItem() {
		return duplicateItem;
	}

	public double[] getInfoConstr() {
		return infoConstr;
	}

	public double getSumOfInfoConstr() {
		return sumOfInfoConstr;
	}
	
	/**
	 * Called only from the constructors. Example: an array of 0.5, 1.0 and 0.5 caches 2.0.
	 */
	private void calcSumOfInfoConstr(){
		this.sumOfInfoConstr = 0;
		for(double inf:infoConstr)
			this.sumOfInfoConstr += inf;
	}
	
}
