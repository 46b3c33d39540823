/*
 * Rolls the order-group summaries of one action group up into the action group's own summary.
 * Original, executed and leaves quantities, order count, value and net value are summed and
 * written to row 0. It runs either through the static execute helper or as an action whose event
 * source is the group.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.actions;

import com.rentazo.fa.view.oe.consolidator.confirm.group.ActionGroup;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ActionGroupSummaryTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.DestStrategyTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderGroup;

import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.AbstractAction;

public class RecalculateActionGroupSummaries extends AbstractAction {
    public RecalculateActionGroupSummaries() {
        super();
    }

    public static void execute(ActionGroup group) {
        new RecalculateActionGroupSummaries().recalculate(group);
    }

    public void actionPerformed(ActionEvent evt) {
        // The event source must be the ActionGroup to summarise.
        ActionGroup group = (ActionGroup) evt.getSource();
        recalculate(group);
    }

    public void recalculate(ActionGroup group) {
        BigDecimal orderSum = new BigDecimal(0);
        BigDecimal execSum = new BigDecimal(0);
        BigDecimal leaveSum = new BigDecimal(0);
        int count = 0;
        BigDecimal value = new BigDecimal(0);
        BigDecimal netValue = new BigDecimal(0);

        List<OrderGroup> orderGroups = group.getOrderGroups();
        // An action group with no order groups gets an all-zero summary.
        for (OrderGroup og : orderGroups) {
            DestStrategyTableModel summary = og.getSummary();
            orderSum = orderSum.add(summary.getOriginalQty());
            execSum = execSum.add(summary.getExecutedQty());
            leaveSum = leaveSum.add(summary.getLeavesQty());
            count += summary.getNumOrders().intValue();
            value = value.add(summary.getValue());
            netValue = netValue.add(summary.getNetValue());
        }

        ActionGroupSummaryTableModel summary = group.getSummary();
        summary.setData(0, orderSum, execSum, leaveSum, count, value, netValue);
    }
}
