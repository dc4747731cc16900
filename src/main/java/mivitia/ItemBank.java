/*
 * Holds a named list of items together with their summed information curve and the mean and sample
 * standard deviation of their difficulty levels. Each constructor fixes the item list, either by
 * generating it through GenItemSet or by taking a given list. It then derives the summed curve
 * from that list, which also stores each item's own curve.
 */
package mivitia;

import java.util.ArrayList;

public class ItemBank {
	
	private int id;
	private final String name;
	private final int totalItem;
	private final ArrayList<Item> allItem;
	private final double[]infOfItemBank;
	private double avgB;
	private double SD;
	
	/**
	 * avgB and SD are not computed here and stay 0.0.
	 */
	ItemBank(){
		name=null;
		totalItem = 500;
		allItem = GenItemSet.buildSet(this.totalItem);
		infOfItemBank = InformationFunc.buildInfTest(this.allItem);
	}

	ItemBank (String name ,int total) {
		this.name = name;
		totalItem = total;
		allItem = GenItemSet.buildSet(this.totalItem);
		infOfItemBank = InformationFunc.buildInfTest(this.allItem);
		calcAvgAndSD();
	}
	
	ItemBank (String name ,int total, int level) {
		this.name = name;
		totalItem = total;
		allItem = GenItemSet.genItemBankByLevel(this.totalItem, level);
		infOfItemBank = InformationFunc.buildInfTest(this.allItem);
		calcAvgAndSD();
	}
	
	/**
	 * Keeps the given list itself rather than a copy, so later changes to it show in this bank.
	 */
	ItemBank(String name, ArrayList<Item> allItem) {
		this.name = name;
		this.totalItem = allItem.size();
		this.allItem = allItem;
		infOfItemBank = InformationFunc.buildInfTest(this.allItem);
		calcAvgAndSD();
	}
	
	public int getID() {
		return id;
	}
	
	public double[] getInfOfItemBank() {
		return infOfItemBank;
	}
	
	public String getName() {
		return name;
	}
	
	public int getTotalItem() {
		return totalItem;
	}
	
	public ArrayList<Item> getAllItem() {
		return allItem;
	}
	
	public double getAvgB() {
		return avgB;
	}

	public double getSD() {
		return SD;
	}
	
	
	public void printAllItem() {
		for(Item i : allItem) {
			System.out.print(i.getID()+" "+i.getDL()+"\n");
		}
		System.out.println("Total of ItemBank : "+this.allItem.size());
	};
	
	/**
	 * Matches on item ID, not list position, and returns null when no item has that ID.
	 */
	public Item getItem(int index) {
		for(Item i : allItem){
			if (index == i.getID()){
				return i;
			}
		}
		return null;
	}
	
	private void calcAvgAndSD(){
			double sum = 0.0;
			double sumX = 0.0;
			double x = 0.0;
			double n = this.allItem.size();
			
			for (Item i : allItem) {
					sum = sum + i.getDL();
			}
			// Example: levels -1, 0 and 1 give a mean of 0, squared deviations summing to 2 and SD
			// = sqrt(2 / 2) = 1. With no items the mean is NaN; with one item the SD is NaN.
			double avgX = sum/n;
			this.avgB = avgX;
			for (Item i : allItem) {
				x = i.getDL();
				sumX += Math.pow(x-avgX, 2);
			}	
			// sample standard deviation
			this.SD = Math.sqrt((1/(n-1))*sumX);
	}
}
