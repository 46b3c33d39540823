/*
 * Shows the row's option symbol converted from OPRA to OCC format by OCReader, and an empty string
 * for rows that are not option trade messages. The value passed in is ignored. The symbol comes
 * from the trade message that the table model returns for the current row.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oc.OCReader;
import com.rentazo.fa.data.oe.OETradeMessage;

import java.awt.Component;

import javax.swing.JTable;

public class OCCSymbolOETableCellRenderer extends StringOETableCellRenderer {
    //
    //If the value is an OPRA symbol return the OCC symbol
    //
    @Override
    public Component getTableCellRendererComponent(final JTable inTable,
                                                   final Object inValue,
                                                   final boolean inIsSelected,
                                                   final boolean inHasFocus,
                                                   final int inRow,
                                                   final int inColumn) {

        super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

        // Runs after the parent's setup so the converted symbol replaces the cell object the
        // parent stored.
        theCellObject = getOCCSymboDisplayString(inValue);

        return this;
    }

    //
    // If the value is an OPRA symbol return the OCC symbol
    //
    private String getOCCSymboDisplayString(final Object inValue) {
        String value = "";

        final Object obj = tableModel.getRowMessage(row);
        if (obj != null && obj instanceof OETradeMessage) {
            final OETradeMessage message = (OETradeMessage) obj;
            // Non-option trade rows keep the empty default instead of a converted symbol.
            if (message.isOption()) {
                value = OCReader.convertOPRAToOCCFormat(message.getSymbol());
            }
        }
        return value;
    }
}
