/*
 * Sums the summary of every action group in the confirm panel into the panel's overall summary
 * row. It then enables sending only when the total order count is above zero. The enable step is
 * queued on the event dispatch thread, so the button state changes after recalculate returns.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.actions;

import com.rentazo.fa.view.oe.consolidator.confirm.OrderConfirmPanel;
import com.rentazo.fa.view.oe.consolidator.confirm.group.ActionGroup;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ActionGroupSummaryTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmSummaryTableModel;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.AbstractAction;

public class RecalculateGlobalSummary extends AbstractAction {
    private OrderConfirmPanel view;

    public RecalculateGlobalSummary(OrderConfirmPanel panel) {
        super();
        this.view = panel;
    }

    public void actionPerformed(ActionEvent evt) {
        recalculate();
    }

    public void recalculate() {
        BigDecimal orderSum = new BigDecimal(0);
        BigDecimal execSum = new BigDecimal(0);
        BigDecimal leaveSum = new BigDecimal(0);
        int count = 0;
        BigDecimal value = new BigDecimal(0);
        BigDecimal netValue = new BigDecimal(0);

        List<ActionGroup> groups = view.getGroups();
        for (ActionGroup ag : groups) {
            ActionGroupSummaryTableModel summary = ag.getSummary();

            orderSum = orderSum.add(summary.getOriginalQty());
            execSum = execSum.add(summary.getExecutedQty());
            leaveSum = leaveSum.add(summary.getLeavesQty());
            count += summary.getNumOrders().intValue();

            // A missing value or net value on a group counts as zero.
            BigDecimal sumValue = toDec(summary.getValue());
            BigDecimal net = toDec(summary.getNetValue());

            value = value.add(sumValue);
            netValue = netValue.add(net);
        }

        OrderConfirmSummaryTableModel summary = this.view.getSummary();
        summary.setData(0, orderSum, execSum, leaveSum, count, value, netValue);
        
        notifySendState(count);
    }

    private BigDecimal toDec(BigDecimal value) {
        return value == null ? new BigDecimal(0) : value;
    }
    
    /*
     * Sending is only enabled while there is at least one order
     */
    private void notifySendState(final int orderCount){
        // The count is captured as a final copy, so each recalculation queues its own update, and
        // the last one queued sets the final state.
        EventQueue.invokeLater(new Runnable() {
            @Override
            public void run() {
                view.setSendOrdersEnabled(orderCount > 0);
            }
        });
    }
}
