/*
 * Recomputes one order group's destination/strategy summary from its order detail rows. Rows that
 * are unchecked in column 0 and enabled contribute their share count, leaves, executed quantity,
 * value and signed net value, and are counted. Every row's checkbox also feeds an all-checked
 * flag. The totals replace the summary's data at row 0, and a table-changed event is queued on the
 * event dispatch thread. It runs through the static execute helper or as an action whose event
 * source is the order group.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.actions;

import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.view.oe.consolidator.confirm.models.DestStrategyTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderGroup;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.math.BigDecimal;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

public class RecalculateOrderGroupSummaries extends AbstractAction {
    /**
     * Field keys are passed to getUiValue to read per-row values.
     */
    private static final int ORDERS_KEY = 22;
    private static final int EXECUTED_KEY = 38;
    private static final int LEAVES_KEY = 37;

    public RecalculateOrderGroupSummaries() {
        super();
    }

    public static void execute(OrderGroup group) {
        new RecalculateOrderGroupSummaries().recalculate(group);
    }

    public void actionPerformed(ActionEvent evt) {
        OrderGroup group = (OrderGroup) evt.getSource();
        recalculate(group);
    }

    public void recalculate(OrderGroup group) {
        BigDecimal orderSum = new BigDecimal(0);
        BigDecimal execSum = new BigDecimal(0);
        BigDecimal leaveSum = new BigDecimal(0);
        BigDecimal value = new BigDecimal(0);
        BigDecimal netValue = new BigDecimal(0);
        int count = 0;

        OrderDetailTableModel model = group.getOrders();
        List<OrderConfirmRow> orders = model.getRows();

        // Starts true, so a group with no rows reports all checked. The non-short-circuit & folds
        // in every row's column-0 flag.
        Boolean allChecked = true;

        for (int row = 0; row < orders.size(); row++) {
            OrderConfirmRow order = orders.get(row);
            Boolean checked = (Boolean) model.getValueAt(row, 0);

            allChecked = allChecked & checked;

            // Only rows that are unchecked in column 0 and enabled add to the totals and the
            // count.
            if (!checked && order.isEnabled()) {
                BigDecimal orderData = getDecimalValue(order, ORDERS_KEY);
                orderSum = orderSum.add(orderData);
                leaveSum = leaveSum.add(order.getLeaves());

                BigDecimal executed = getDecimalValue(order, EXECUTED_KEY);
                // A missing or zero executed field of a change is derived as the order's base
                // quantity minus leaves, not the edited one. For example, 1,000 ordered with 400
                // leaves gives 600. A new order has filled nothing.
                if (executed.doubleValue() == 0D && order.isModify()) {
                    BigDecimal leaves = order.getLeaves();
                    executed = order.getUpdatedBaseShares().subtract(leaves);
                }

                execSum = execSum.add(executed);

                BigDecimal priceData = order.getPrice();
                // Value is shares times price, so 500 at 20.10 gives 10,050. Net value adds it for
                // a gain row and subtracts it otherwise.
                BigDecimal orderValue = orderData.multiply(priceData);

                value = value.add(orderValue);

                if (order.isGain())
                    netValue = netValue.add(orderValue);
                else
                    netValue = netValue.subtract(orderValue);

                count++;
            }
        }

        DestStrategyTableModel summary = group.getSummary();
        summary.setChecked(allChecked);
        summary.setValue(value);
        summary.setNetValue(netValue);
        summary.setData(0, orderSum, execSum, leaveSum, count);

        fireUpdateLater(summary);
    }

    /**
     * Only a field that is an Integer after getValue's unwrapping is converted. Anything else,
     * including null, counts as zero.
     */
    private BigDecimal getDecimalValue(OrderConfirmRow order, int key) {
        Object value = getValue(order, key);
        if (value instanceof Integer) {
            return new BigDecimal(((Integer) value).intValue());
        }
        return new BigDecimal(0);
    }

    private Object getValue(OrderConfirmRow order, int key) {
        Object value = order.getUiValue(Integer.valueOf(key));
        if (value instanceof OEFieldDouble) {
            value = ((OEFieldDouble) value).getDouble();
        } else if (value instanceof OEFieldLong) {
            value = ((OEFieldLong) value).getInteger();
        }
        return value;
    }

    /**
     * Models that are not a DefaultTableModel get no change event. The event is posted to the
     * event dispatch thread after the summary setters have run.
     */
    private void fireUpdateLater(final TableModel model) {
        if (model instanceof DefaultTableModel) {
            EventQueue.invokeLater(new Runnable() {
                public void run() {
                    ((DefaultTableModel) model).fireTableDataChanged();
                }
            });
        }
    }
}
