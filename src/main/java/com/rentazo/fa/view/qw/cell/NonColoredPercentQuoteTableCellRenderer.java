package com.rentazo.fa.view.qw.cell;

import java.awt.Color;

/**
 * Displays percent but does not color the F/G
 */
public class NonColoredPercentQuoteTableCellRenderer extends PercentQuoteTableCellRenderer
{

    /**
     * @see com.rentazo.fa.view.qw.cell.FloatQuoteTableCellRenderer#getDrawColor(float)
     */
    @Override
    protected Color getDrawColor(float f)
    {
        // Always the plain foreground colour, whatever value is passed in.
        return colorScheme.getColor("FG");
    }
}
