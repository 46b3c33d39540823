/*
 * Starts from the base renderer's value-driven enabled state, then narrows or reopens it through
 * isEnabledPendingRow with the CANCEL action.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.tm.calculator.field.CancelChangeCalculator;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * Cancel button renderer, only enabled if the node has an order with an actionable pending cancel.
 */
public class TMCancelCellRenderer extends TMButtonCellRenderer {

    /**
     * Label and icon are loaded once per class and shared by every instance.
     */
    private static final String CANCEL = STRINGS.getResourceString("tm.cancel.shortdescription");
    private static final Icon CANCEL_ICON = ViewDefaults.getRedXSmall();

    public TMCancelCellRenderer() {
        super(CANCEL, CANCEL_ICON);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // When the base enabled the button, it stays enabled only if some order on the node has an
        // actionable pending cancel.
        if (component.isEnabled()) {
            boolean isOrderEnabled = isEnabledPendingRow(value, CancelChangeCalculator.PendingAction.CANCEL);
            component.setEnabled(isOrderEnabled);
        } else if (value instanceof ColumnValue) {
            AbstractTreeTableNode node = ((ColumnValue) value).getTreeTableNode();
            if (node.hasTargets() && node.hasOrders()) {
                boolean isOrderEnabled = isEnabledPendingRow(value, CancelChangeCalculator.PendingAction.CANCEL);
                component.setEnabled(isOrderEnabled);
            }
        }
        return component;
    }
}
