package com.rentazo.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class IncrementRuleList {
	private final ArrayList<IncrementRule> incrementRuleList = new ArrayList<IncrementRule>();
	
	public void addRule(double boundry, double increment) { 
		IncrementRule incrementRule = new IncrementRule(boundry, increment);
		incrementRuleList.add(incrementRule);
	}
	public void sortList() {
		Collections.sort(incrementRuleList);
	}
	public void dumpRules(StringBuffer stringBuffer) {
		Iterator<IncrementRule> iterator = incrementRuleList.iterator();
		while( iterator.hasNext()) {
			IncrementRule incrementRule = iterator.next();
			incrementRule.dumpRule(stringBuffer);
		}
	}
	
	/**
	 * Get Increment for price based on this set of rules. 
	 * @param price Price for which we get the increment 
	 * @param displayExponent The display exponent for the contract
	 * @return increment, or -1 if no appropriate increment found
	 */
	public double getIncrement(double price, int displayExponent) {
		// The list must be sorted ascending first (see sortList). Boundaries and increments are
		// scaled by 10^displayExponent. An empty list returns -1.
		double increment = -1;
		Iterator<IncrementRule> iterator = incrementRuleList.iterator();
		double boundry = Double.NEGATIVE_INFINITY;
		double lastIncrement = -1;
		// A price at or above a boundary takes that rule's increment; a price below the first
		// boundary takes the first rule's. For example, with rules (0, 0.01) and (1, 0.05) at
		// exponent 0: price 0.5 gives 0.01, and price 1 gives 0.05.
		while( iterator.hasNext() && price > boundry) {
			IncrementRule incrementRule = iterator.next();
			boundry = incrementRule.getBoundry() * Math.pow(10, displayExponent);
			if (price < boundry) // price is below this boundary, so the previous rule applies
				increment = lastIncrement;
			lastIncrement = incrementRule.getIncrement() * Math.pow(10, displayExponent);
		}
		if (increment == -1)
			increment = lastIncrement;
		return increment;
	}
	
	/**
	 * Given price -- going down -- answer the boundary to the next increment. 
	 * 
	 * @param price The current price
	 * 
	 * @return The boundary to the next increment 
	 */
	public double getBoundary(double price) {
		// Boundaries here are not scaled by the display exponent. A price of 0 or less, or an
		// empty list, gives NaN.
		double boundary = Double.NaN;
		double lastBoundary = Double.NaN;
		double value = 0;
		
		Iterator<IncrementRule> iterator = incrementRuleList.iterator();
		// This returns the highest boundary not above the price, or the first boundary if the
		// price is below it. For example, with boundaries 0 and 1: price 0.5 gives 0, and price 3
		// gives 1.
		while( iterator.hasNext() && price > value) {
			IncrementRule incrementRule = iterator.next();
			value = incrementRule.getBoundry();
			if (price < value) // price is below this boundary, so the previous boundary applies
				boundary = lastBoundary;
			lastBoundary = incrementRule.getBoundry();
		}
		if (Double.isNaN(boundary))
			boundary = lastBoundary;
		return boundary;
	}
	
	public int getSize() { 
		return incrementRuleList.size(); 
	}
	
	public void clearRules() {
		incrementRuleList.clear();
	}
}
