/*
 * Paints a quote table cell as a single line of text, using the long string form for DoubleAD
 * values and toString for anything else. The text is drawn at x 0 unless the table supplies
 * formatting hints. In that case the column's alignment hint and the measured width of the
 * whole-number part pick the x position through getAlignmentXPos. A null or empty string leaves
 * the cell without text.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.fields.AlignmentHint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.geom.Rectangle2D;

public class LongQuoteTableCellRenderer extends QuoteTableCellRenderer
{
    public void drawString(Graphics g)
    {
        Insets insets = getInsets();
        int cellRectWidth = getWidth() - insets.right;
        Color fgColor = colorScheme.getColor("FG");

        String cellString = null;
        if (theCellObject instanceof DoubleAD)
        {
            cellString = ((DoubleAD) theCellObject).longString();
        }
        else if (theCellObject != null)
        {
            cellString = theCellObject.toString();
        }

        try
        {
            if ((cellString != null) && (!(cellString.isEmpty())))
            {
                int cellStringWidth = fontMetrics.stringWidth(cellString);
                g.setColor(fgColor);

                int xPos = 0;

                // Tables that are not FormattingHintable keep xPos at 0, so the text starts at the
                // cell's left edge.
                if (theTable instanceof FormattingHintable)
                {
                    AlignmentHint hint = getDefaultAlignmentHint(column, (FormattingHintable) theTable);


                    // A column's own formatting hints, when present, replace the default alignment
                    // hint.
                    if (getFormattingHints(column, (FormattingHintable) theTable) != null)
                    {
                        FieldFormattingHints hints = getFormattingHints(column, (FormattingHintable) theTable);

                        hint = hints.getAligmentHint();
                    }

                    Rectangle2D cellStringMessageBounds = fontMetrics.getStringBounds(cellString, g);
                    int cellWidth = (int) cellStringMessageBounds.getWidth();
                    // wholeNumberWidth lets decimal alignment line up separators: with text 12.50
                    // and a separator index of 2, only the width of 12 is passed on.
                    int decimalPoint = getDecimalIndex(cellString, decimalSeparator, 22, false);
                    int slashIndex = cellString.indexOf("/");
                    int wholeNumberWidth = 0;

                    if (decimalPoint > 0)
                    {
                        String wholeNumberString = cellString.substring(0, decimalPoint);
                        Rectangle2D wholeNumberStringMessageBounds = fontMetrics.getStringBounds(wholeNumberString, g);

                        wholeNumberWidth = (int) wholeNumberStringMessageBounds.getWidth();
                    }
                    else if (slashIndex > -1)
                    {
                        // leave wholeNumberWidth 0 for slash alignment
                        wholeNumberWidth = 0;
                    }
                    else
                    {
                        // With neither a separator nor a slash, the whole text counts as the
                        // whole-number part.
                        wholeNumberWidth = cellWidth;
                    }

                    xPos = getAlignmentXPos(hint, (Graphics2D) g, fontMetrics, cellWidth, wholeNumberWidth);
                }

                // fontHeight is used as the baseline y of the single line of text.
                g.drawString(cellString, xPos, fontHeight);
            }
        }
        catch (NullPointerException npe)
        {
            // renderer state not available; the cell is left blank
        }

    }

    /* (non-Javadoc)
      * @see com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer#getCellText()
      */
    String getCellText()
    {
        return null;
    }

}
