/*
 * Decides whether a tree-table row passes the pending filter. A row passes only when its composite
 * has orders and at least one order's message is neither completed or done for the day, nor
 * canceled and dead or rejected, as judged by PendingCalculators. The order tests are static Guava
 * predicates, built once and combined with Predicates.or and Predicates.not, then applied lazily
 * through FluentIterable.
 */
package com.rentazo.fa.view.tm.filter.fu;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.FluentIterable;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

public class PendingFuFilter extends FuFilter {

    public PendingFuFilter() {
        super(FuType.PENDING);
    }

    @Override
    public boolean apply(TreeTableRow input) {
        final Composite dataProvider = input.getRowComposite();

        // If there are no orders from this dataProvider, do not show this row.
        final boolean isPending = dataProvider.hasOrders();
        // A composite with no orders is turned away here, before its order list is read.
        if (!isPending) {
            return false;
        } else {
            // Show the row only if some order is neither complete nor canceled/rejected.
            final FluentIterable<OrderCalculatorProvider> orderCalculatorProviders =
                            FluentIterable.from(dataProvider.getOrders())
                            .filter(NOT_COMPLETE)
                            .filter(NOT_CANCELED_OR_REJECTED);
            // The filtered view is lazy, so isEmpty stops at the first order that passes both
            // filters; for orders that are completed, rejected and working, only the working one
            // survives and the row is shown.
            return !orderCalculatorProviders.isEmpty();
        }
    }

    private static final Predicate<OrderCalculatorProvider> IS_CANCELED_DEAD =
                    new Predicate<OrderCalculatorProvider>() {
        @Override
        public boolean apply(OrderCalculatorProvider input) {
            return PendingCalculators.isPendingCanceledAndDead(input.getOrderMessage());
        }
    };

    private static final Predicate<OrderCalculatorProvider> IS_REJECTED =
                    new Predicate<OrderCalculatorProvider>() {
        @Override
        public boolean apply(OrderCalculatorProvider input) {
            return PendingCalculators.isPendingRejected(input.getOrderMessage());
        }
    };

    /**
     * Static fields initialize in textual order, so the two predicates combined here must stay
     * declared above this line; placed below, they would still be null when Predicates.or runs and
     * class initialization would fail.
     */
    private static final Predicate<OrderCalculatorProvider> IS_CANCELED_OR_REJECTED = Predicates.or(IS_CANCELED_DEAD, IS_REJECTED);

    private static final Predicate<OrderCalculatorProvider> NOT_CANCELED_OR_REJECTED = Predicates.not(IS_CANCELED_OR_REJECTED);

    private static final Predicate<OrderCalculatorProvider> IS_COMPLETE = new Predicate<OrderCalculatorProvider>() {
        @Override
        public boolean apply(OrderCalculatorProvider input) {
            return PendingCalculators.isPendingCompleted(input.getOrderMessage()) || PendingCalculators.isPendingDoneForDay(input.getOrderMessage());
        }
    };

    private static final Predicate<OrderCalculatorProvider> NOT_COMPLETE = Predicates.not(IS_COMPLETE);
}
