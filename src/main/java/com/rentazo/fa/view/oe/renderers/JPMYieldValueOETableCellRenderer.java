/*
 * Renders double fields as text through one shared StrictRoundDecimalFormat set to 2 to 9 fraction
 * digits and the negative-as-minus grouping pattern. After the parent renderer sets up the cell,
 * the formatted string replaces theCellObject, so any non-double value shows as empty.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.oe.OEFieldDouble;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JTable;

public class JPMYieldValueOETableCellRenderer extends DoubleOETableCellRenderer {
    /**
     * Static, so every instance of this renderer uses the same formatter and its settings.
     */
    protected static DecimalFormat format = new StrictRoundDecimalFormat();

    static {
        format.setMaximumFractionDigits(9);
        format.setMinimumFractionDigits(2);
        format.applyPattern(OEFieldDouble.GROUP_NEGATIVE_AS_MINUS);
    }

    @Override
    public Component getTableCellRendererComponent(final JTable inTable,
                                                   final Object inValue,
                                                   final boolean inIsSelected,
                                                   final boolean inHasFocus,
                                                   final int inRow,
                                                   final int inColumn) {

        super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

        // Runs after the parent's setup so the formatted text replaces whatever cell object the
        // parent stored.
        theCellObject = getPriceString(inValue);

        return this;
    }

    //
    // If the value is an OEFieldDouble return its formatted string
    //

    protected String getPriceString(final Object inValue) {
        // Stays empty for null or any value that is not an OEFieldDouble.
        String value = "";

        if (inValue instanceof OEFieldDouble) {
            final OEFieldDouble field = (OEFieldDouble) inValue;

            final double theDouble = field.getDouble();
            value = format.format(theDouble);
        }

        return value;
    }
}
