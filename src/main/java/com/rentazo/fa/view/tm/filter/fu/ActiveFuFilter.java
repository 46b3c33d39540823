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
	static final ImmutableList<FuFilter> NON_ACTIVE_FILTERS = ImmutableList
	      .<FuFilter> builder()
	      .add(new CompletedFuFilter())
	      .add(new CanceledWithFillsFuFilter())
	      .add(new CanceledNoFillsFuFilter())
	      .add(new RejectedFuFilter()).build();
	
	/**
	 * Predicates.or matches if any filter in NON_ACTIVE_FILTERS matches the row. It
	 * evaluates them in list order and stops at the first match.
	 */
	final Predicate<TreeTableRow> nonActiveFilter = Predicates.or(NON_ACTIVE_FILTERS);

	public ActiveFuFilter() {
		super(FuType.ACTIVE);
	}

	@Override
	public boolean apply(final TreeTableRow input) {
		
		final boolean isNonActive = nonActiveFilter.apply(input);
		// Rows that satisfy any non-active filter are rejected here, before any value is
		// calculated.
		if (isNonActive) {
			return false;
		}

		final CalculatorValue value = getOrCalculateValue(input);
		// A non-numeric value is rejected, and so is a numeric value whose integer part is zero.
		return value.isNumeric() && value.getInteger().intValue() != 0;
	}
	

}
