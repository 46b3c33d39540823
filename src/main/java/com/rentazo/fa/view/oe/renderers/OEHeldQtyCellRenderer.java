/*
 * Shows in a cell the value of field 22 from the row's trade message when field 892 equals 1 and
 * the master user has feature 74 enabled, otherwise 0. getTableCellRendererComponent ignores the
 * incoming value and stores that int in theCellObject, which the parent long renderer then draws.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OETradeMessage;

import java.awt.Component;

import javax.swing.JTable;

public class OEHeldQtyCellRenderer extends LongOETableCellRenderer {

    //
    // Show the held quantity of the row's order
    //

    @Override
    public Component getTableCellRendererComponent(final JTable inTable,
                                                   final Object inValue,
                                                   final boolean inIsSelected,
                                                   final boolean inHasFocus,
                                                   final int inRow,
                                                   final int inColumn) {

        super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

        // Runs after the parent's setup so the computed quantity replaces the cell object the
        // parent stored.
        theCellObject = getHeldQtyDisplayString(inValue);

        return this;
    }

    //
    // Return the order's shares when it is held and held orders are enabled, otherwise 0
    //

    protected int getHeldQtyDisplayString(final Object inValue) {
        // Rows that are not trade messages also give 0.
        int value = 0;
        final Object obj = tableModel.getRowMessage(row);
        if (obj != null && obj instanceof OETradeMessage) {
            final OETradeMessage message = (OETradeMessage) obj;
            // The cast assumes field 892 is an OEFieldLong whenever it is present.
            final OEFieldLong heldField = (OEFieldLong) message.findField(892);

            // The feature check is reached only when field 892 exists and equals 1.
            if (heldField != null
                && heldField.getInteger() == 1
                && UserData.getMasterUser().isFeatureEnabled(74)) {
                final OEFieldLong sharesField = (OEFieldLong) message.findField(22);
                // Field 22 is read without a null check, so a row that passes the check is
                // expected to have it.
                value = sharesField.getInteger();
            } else {
                value = 0;
            }
        }

        return value;
    }
}
