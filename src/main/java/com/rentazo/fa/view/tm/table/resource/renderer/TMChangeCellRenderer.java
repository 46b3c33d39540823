package com.rentazo.fa.view.tm.table.resource.renderer;

import com.rentazo.fa.data.tm.calculator.field.CancelChangeCalculator;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;

/**
 * Change button renderer, only enabled if the node has an order with an actionable pending change.
 * MLS legs are never enabled.
 */
public class TMChangeCellRenderer extends TMButtonCellRenderer {

    private static final String CHANGE = STRINGS.getResourceString("tm.change.shortdescription");
    private static final Icon CHANGE_ICON = ViewDefaults.getBlueC();

    public TMChangeCellRenderer() {
        super(CHANGE, CHANGE_ICON);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // This only narrows the result, so a cell the base renderer disabled stays disabled.
        if (component.isEnabled()) {
            component.setEnabled(isChangeRendererEnabledFor(value));
        }
        return component;
    }

    /**
     * Starts from the pending-change check. An MLS head is then enabled only if it can be changed,
     * and an MLS leg is never enabled. A row that is neither keeps the pending-change result.
     */
    public static boolean isChangeRendererEnabledFor(Object value) {
        boolean isEnabled = isEnabledPendingRow(value, CancelChangeCalculator.PendingAction.CHANGE);
        if (isEnabled) {
            // if enabled but MLS head - check whether the head can be changed
            if (isMLSHeadRow(value)) {
                isEnabled = isChangeEnabledMLSHead(value);
            } else if (isMLSLegRow(value)) { // this is a MLS, but not a Head so its a leg and cannot be changed
                isEnabled = false;
            }
        }
        return isEnabled;
    }

}
