/*
 * String cell that shows the SSX test text only when the inherited cell text starts with 1 or 2,
 * drawn in a fixed foreground color.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.oe.OrderEntryStrings;

import java.awt.Color;

public class SSXTestQuoteTableCellRenderer extends StringQuoteTableCellRenderer
{
    private static Color FG_COLOR = new Color(220, 32, 32);

    /**
     * Returns the SSX Test String if sSXRestriction is '1' or '2'
     *
     * @return String
     */
    public String getCellText()
    {
        String cellText = "";
        // Empty text or any other leading character leaves the cell empty.
        String code = super.getCellText();
        if (code.length() > 0)
        {
            char ch = code.charAt(0);
            if (ch == '1' || ch == '2')
            {
                cellText = OrderEntryStrings.SSX_TEST_FIELD_STRING;
            }
        }
        return cellText;
    }

    protected Color computeForegroundColor()
    {
        return FG_COLOR;
    }

    /**
     * Fixed field and attribute ids, returned regardless of the column.
     */
    public int getFieldID()
    {
        return 3923;
    }

    public int getSymbolDataAttributeID()
    {
        return 1800;
    }
}
