/*
 * Shows a row only when its calculated filter value displays the word everyone in any letter case,
 * such as Everyone or EVERYONE.
 */
package com.rentazo.fa.view.tm.filter.fu;

import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.treetable.TreeTableRow;

public class UnassignedFuFilter extends FuFilter {

    public UnassignedFuFilter() {
        super(FuType.UNASSIGNED);
    }

    @Override
    public boolean apply(TreeTableRow input) {
        final CalculatorValue unAssignedCalculatorValue = getOrCalculateValue(input);
        return unAssignedCalculatorValue.getDisplayString().equalsIgnoreCase("everyone");
    }

}
