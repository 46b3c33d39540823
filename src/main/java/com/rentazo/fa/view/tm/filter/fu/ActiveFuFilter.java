package com.rentazo.fa.view.tm.filter.fu;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

/**
 * Show all active groups
 */
public class ActiveFuFilter extends FuFilter {
	
	/**
	 * non-active orders
	 */
	static final ImmutableList<FuFilter> NON_ACTIVE_FILTERS = (ImmutableList<FuFilter>) ImmutableList
	      .<FuFilter> builder()
	      .add(new CompletedFuFilter())
	      .add(new CanceledWithFillsFuFilter())
	      .add(new CanceledNoFillsFuFilter())
	      .add(new RejectedFuFilter()).build();
	
	/**
	 * Predicates.and matches only if every filter in NON_ACTIVE_FILTERS matches the row. It
	 * evaluates them in list order and stops at the first miss.
	 */
	final Predicate<TreeTableRow> nonActiveFilter = Predicates.and(NON_ACTIVE_FILTERS);

	public ActiveFuFilter() {
		super(FuType.ACTIVE);
	}

	@Override
	public boolean apply(final TreeTableRow input) {
		
		final boolean isNonActive = nonActiveFilter.apply(input);
		// Rows that satisfy every non-active filter are accepted here, before any value is
		// calculated.
		if (isNonActive) {
			return isNonActive;
		}

		final CalculatorValue value = getOrCalculateValue(input);
		// A non-numeric value is rejected, and so is a numeric value whose integer part is zero.
		return value.isNumeric() && value.getInteger().intValue() != 0;
	}
	

}
