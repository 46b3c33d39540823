/*
 * Passes a row when any of its orders has a message that is neither pending-completed nor pending,
 * and that PendingCalculators reports as pending-canceled with fills.
 */
package com.rentazo.fa.view.tm.filter.fu;

import com.google.common.base.Predicate;
import com.google.common.collect.FluentIterable;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

/**
 * Show all groups with a pending cancel pending having fills. (has fills and no
 * active orders)
 */
public class CanceledWithFillsFuFilter extends FuFilter {

	public CanceledWithFillsFuFilter() {
		super(FuType.CANCELED_WITH_FILLS);
	}

	@Override
	public boolean apply(final TreeTableRow input) {
		return FluentIterable.from(input.getRowComposite().getOrders()).anyMatch(CXL_WITH_FILL);
	}

	private static Predicate<OrderCalculatorProvider> CXL_WITH_FILL = (orderCalculatorProvider) -> {
		OrderMessage pendingMessage = orderCalculatorProvider.getOrderMessage();
		boolean isCompleted = PendingCalculators.isPendingCompleted(pendingMessage);
		// A completed or still-pending message returns false at once, so only messages past both
		// checks reach the with-fills test.
		if (isCompleted) {
			return false;
		}
		boolean isActive = PendingCalculators.isPending(pendingMessage);
		if (isActive) {
			return false;
		}
		return PendingCalculators.isPendingCanceledWithFills(pendingMessage);
	};
}
