package com.rentazo.fa.data.tm.filter;

import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.composite.RowComposite;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

/**
 * Hides the orders of targets from an order view: a row is shown only when it holds an order
 * sent outside any target, or no order at all.
 */
public final class TargetsTableFilter extends TableFilter {

    @Override
    public boolean apply(TreeTableRow treeTableRow) {
        RowComposite rowComposite = treeTableRow.getRowComposite();
        return !rowComposite.hasOrders()
                || rowComposite.getOrders().stream().anyMatch(o -> OrderMessages.getTargetId(o.getOrderMessage()) == null);
    }

    @Override
    public FilterDomain getFilterDomain() {
        return FilterDomain.TARGETS;
    }

    @Override
    public boolean isEmpty() {
        return false;
    }
}
