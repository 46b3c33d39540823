package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEFieldLong;

import java.awt.Component;

import javax.swing.JTable;

/**
 * The default replace request status renderer
 *
 */
public class ReplaceRequestStatusOETableCellRenderer extends StringOETableCellRenderer {
    /**
     * Overridden to display the replace request status text of the cell value.
     *
     * @param inTable
     *     The <code>JTable</code>
     * @param inValue
     *     The value of the cell
     * @param inIsSelected
     *     A boolean denoting whether or not the cell is currently selected
     * @param inHasFocus
     *     Indicates whether this cell has the focus
     * @param inRow
     *     The row index around which we're painting
     * @param inColumn
     *     The column index around which we're painting
     * @return The new rendered component
     */
    public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn) {
        super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);
        // Set after the super call, so the status text replaces the raw field as the stored cell
        // object.
        theCellObject = getReplaceRequestStatusDisplayString(inValue);
        return this;
    }

    /**
     * Returns the value displayed in the cell
     *
     * @param inValue
     * @return The display string
     */
    protected String getReplaceRequestStatusDisplayString(Object inValue) {
        // Status codes 1 to 5 map to fixed English words. Any other code shows empty text, a
        // non-field value shows its toString and null shows empty text.
        String value = "";
        if (inValue instanceof OEFieldLong) {
            OEFieldLong statusField = (OEFieldLong)inValue;
            switch (statusField.getInteger()) {
                case 1:
                    value = "Pending";
                    break;
                case 2:
                    value = "Replaced";
                    break;
                case 3:
                    value = "Rejected";
                    break;
                case 4:
                    value = "Canceled";
                    break;
                case 5:
                    value = "Accepted";
                    break;

            }
        } else if (inValue != null)
            value = inValue.toString();
        return value;
    }

}
