/*
 * Adds a localized select tooltip and name to the check box renderer. These are set on the
 * renderer itself, while each cell still returns the shared check box.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OrderEntryStrings;

public class SelectButtonOETableCellRenderer extends ReconOETableCellRenderer {
    private static String SELECT_LABEL = OrderEntryStrings.resourceHandler.getString("tool.tip.button.select");

    private static String BUTTON_NAME =  OrderEntryStrings.resourceHandler.getString("account.view.label.select");

    public SelectButtonOETableCellRenderer() {
        setToolTipText(SELECT_LABEL);
        setName(BUTTON_NAME);
    }

    public String toString() {
        return SELECT_LABEL;
    }
}
