package com.rentazo.fa.view.qw.cell;

import java.awt.Color;

/**
 * This class:<br>
 * A) uses the computed foreground color for the float values and<br>
 * B) uses a '+' sign if necessary to differentiate positive values from<br>
 * negative ones.
 */
public class SignedFloatQuoteTableCellRenderer extends FloatQuoteTableCellRenderer
{
    public SignedFloatQuoteTableCellRenderer()
    {
        super();
    }

    public SignedFloatQuoteTableCellRenderer(final int typeField)
    {
        super();
        fieldType=typeField;
    }
    protected Color getDrawColor(float f)
    {
        return computeForegroundColor();
    }

    protected String getLeftString(float f, String returnString)
    {
        // Only finite values above zero get a '+'; zero, negatives and NaN fail the test, so their
        // string comes back unchanged.
        if (!Float.isInfinite(f) && f > 0.0f)
            returnString = "+" + returnString;
        return returnString;
    }
}
