/*
 * Float renderer whose draw color ignores the value, coming instead from the inherited foreground
 * color computation.
 */
package com.rentazo.fa.view.qw.cell;

import java.awt.Color;

public class PercentQuoteTableCellRenderer extends FloatQuoteTableCellRenderer
{

    /**
     * @see com.rentazo.fa.view.qw.cell.FloatQuoteTableCellRenderer#getDrawColor(float)
     */
    @Override
    protected Color getDrawColor(float f)
    {
        return super.computeForegroundColor();
    }
}
