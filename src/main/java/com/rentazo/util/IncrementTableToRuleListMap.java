package com.rentazo.util;

import java.util.HashMap;
import java.util.Iterator;

class IncrementTableToRuleListMap {
	/**
	 * This map is not synchronized, so all rules should be added and sorted before lookups run
	 * concurrently.
	 */
	private final HashMap<String, IncrementRuleList> incrementTableToRuleListMap = new HashMap<String, IncrementRuleList>();
	
	public void addRule(String tableID, double boundry, double increment) {
		IncrementRuleList incrementRuleList = incrementTableToRuleListMap.get(tableID);
		// The list for a table is created on its first rule. Rules are kept in insertion order
		// until sortTables runs, and lookups are only correct after that.
		if (incrementRuleList == null) {
			incrementRuleList = new IncrementRuleList();
			incrementTableToRuleListMap.put(tableID, incrementRuleList);
		}
		incrementRuleList.addRule(boundry, increment);
	}
	public void sortTables() {
		Iterator<String> iterator = incrementTableToRuleListMap.keySet().iterator();
		while( iterator.hasNext()) {
			String tableID = iterator.next();
			IncrementRuleList incrementRuleList = incrementTableToRuleListMap.get(tableID);
			incrementRuleList.sortList();
		}
	}
	
	public void dumpRules(StringBuffer stringBuffer) {
		// HashMap gives no fixed table order, so the dump order may vary between runs.
		Iterator<String> iterator = incrementTableToRuleListMap.keySet().iterator();
		while( iterator.hasNext()) {
			String tableID = iterator.next();
			stringBuffer.append("\tTableID " + tableID + "\n");
			IncrementRuleList incrementRuleList = incrementTableToRuleListMap.get(tableID);
			incrementRuleList.dumpRules(stringBuffer);
		}
	}
	
	/**
	 * Find appropriate increment from table with ID = tableID. 
	 * @param tableID ID of the table we use to get the increment
	 * @param price Price we use to find the increment
	 * @param displayExponent The display exponent for the contract
	 * @return The increment for the price, or -1 if no table can be found
	 */
	public double getIncrement(String tableID, double price, int displayExponent) {
		double increment = -1;
		// An unknown table gives -1 here, and NaN in getBoundary. A null tableID is a valid
		// HashMap key and is looked up like any other.
		IncrementRuleList incrementRuleList = incrementTableToRuleListMap.get(tableID);
		if (incrementRuleList != null)
			increment = incrementRuleList.getIncrement(price, displayExponent);
		return increment;
	}
	
	/**
	 * Get the boundary to the next increment. 
	 * 
	 * @param tableID ID of the table we use to get the increment
	 * @param price Price we use to find the increment
	 * 
	 * @return The boundary to the next increment or Double.NaN if no appropriate boundary is found
	 */
	public double getBoundary(String tableID, double price) {
		double boundary = Double.NaN;
		IncrementRuleList incrementRuleList = incrementTableToRuleListMap.get(tableID);
		if (incrementRuleList != null) {
			boundary = incrementRuleList.getBoundary(price);
        }
		return boundary;
	}
}
