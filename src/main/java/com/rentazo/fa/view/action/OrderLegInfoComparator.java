package com.rentazo.fa.view.action;

import java.util.Comparator;

/**
 * OrderLegInfoComparator is a comparator for OrderLegInfos based on their unique keys.
 */
public class OrderLegInfoComparator implements Comparator<Object>
{

	/**
	 * Compares two orderleg objects, using the toString function by default or using the unique key 
	 * if either object is of type OrderLegInfo.
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public int compare(Object one, Object two)
	{
		// Non-leg objects compare by toString, so a String key can be searched against legs'
		// unique keys.
		String compareStringOne = one.toString();
		String compareStringTwo = two.toString();
		
		if (one instanceof OrderLegInfo)
			compareStringOne = ((OrderLegInfo)one).getUniqueKey();
		if (two instanceof OrderLegInfo)
			compareStringTwo = ((OrderLegInfo)two).getUniqueKey();
		
		// A null unique key on either side throws NullPointerException.
		return compareStringOne.compareTo(compareStringTwo);

	}
}
