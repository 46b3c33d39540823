/*
 * Shows a row only when its calculated filter value reads as the rejected order status, compared
 * without regard to letter case.
 */
package com.rentazo.fa.view.tm.filter.fu;

import com.rentazo.fa.data.oe.OrderStatus;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

public class RejectedFuFilter extends FuFilter {

    public RejectedFuFilter() {
        super(FuType.REJECTED);
    }

    @Override
    public boolean apply(TreeTableRow row) {
        boolean showIt = false;

        CalculatorValue rejectedVal = getOrCalculateValue(row);
        // A null value leaves showIt false, so the row stays hidden.
        if (rejectedVal != null) {
            showIt = rejectedVal.getDisplayString().equalsIgnoreCase(OrderStatus.ORDER_STATUS.REJECTED.getKeyName());
        }
        return showIt;
    }
}
