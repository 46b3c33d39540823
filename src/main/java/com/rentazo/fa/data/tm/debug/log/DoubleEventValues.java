/*
 * Named, read-only list of double events. The constructor copies the given values into an
 * immutable list, and every list operation delegates to that list. sum adds up their doubles.
 */
package com.rentazo.fa.data.tm.debug.log;

import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.List;

@SuppressWarnings("serial")
public class DoubleEventValues extends ForwardingList<DoubleEventValue> {

	private final String displayName;
	
	private final List<DoubleEventValue> values;
	
	public DoubleEventValues(String displayName, Collection<? extends DoubleEventValue> values) {
		this.displayName = displayName;
		this.values = ImmutableList.copyOf(values);
	}
	
	public String getDisplayName() {
		return displayName;
	}

	@Override
	protected List<DoubleEventValue> delegate() {
		return values;
	}
	
	/**
	 * Adds each event's double; an empty list sums to 0.0, and values 1.5 and 2.0 give 3.5.
	 */
	public double sum() {
		return values.stream().mapToDouble(v ->v.getDouble()).sum();
	}
	
	@Override
	public String toString()
	{
		return "displayName=" + displayName + ", list=" + values;
	}
}
