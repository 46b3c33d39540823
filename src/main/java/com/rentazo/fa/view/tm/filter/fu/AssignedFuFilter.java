/*
 * Passes a row when its calculated value, as displayed, is anything other than "everyone",
 * compared without regard to case.
 */
package com.rentazo.fa.view.tm.filter.fu;

import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

/**
 * Show all assigned groups
 */
public class AssignedFuFilter extends FuFilter {
	
	public AssignedFuFilter() {
		super(FuType.ASSIGNED);
	}

	@Override
	public boolean apply(final TreeTableRow input) {
		final CalculatorValue value = getOrCalculateValue(input);
		return !value.getDisplayString().equalsIgnoreCase("everyone");
	}

}
