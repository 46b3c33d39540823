/*
 * Renders a net average cell, showing a fixed Multi Side label when NetAverageAD.isMultiSide is
 * true and otherwise deferring to the inherited double rendering. The int-valued draw color and
 * left string hooks are overridden to give the plain foreground color and an unchanged string.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.NetAverageAD;
import com.rentazo.fa.data.fields.AlignmentHint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class PosNetAverageQuoteTableCellRenderer extends DoubleQuoteTableCellRenderer
{
    protected static final String POINT_ZERO = ".00";

    public void drawString(Graphics g)
    {
        if (theCellObject instanceof NetAverageAD)
        {
            if (((NetAverageAD) theCellObject).isMultiSide())
            {
                drawMultiSide(g);
            }
            else
            {
                super.drawString(g);
            }
        }
        else
        {
            super.drawString(g);
        }
    }

    /**
     * Keeps the value from choosing a color: every int value maps to the scheme FG color.
     */
    protected Color getDrawColor(int value)
    {
        return colorScheme.getColor("FG");
    }

    /**
     * Returns the incoming left string untouched, whatever the value.
     */
    protected String getLeftString(int value, String currentLeftString)
    {
        return currentLeftString;
    }

    /**
     * Label drawn in place of a number for multi-side positions; it is not localized here.
     */
    static String multiSideString = "Multi Side";

    public void drawMultiSide(Graphics g)
    {
        String cellString = multiSideString;

        if (cellString != null)
        {
            // Autocycle rows get a leading marker, giving > Multi Side.
            cellString = (isAutocycleRow ? "> " : "") + cellString;

            // Focused editable cells draw in black instead of the scheme foreground.
            if (hasFocus && isEditable)
            {
                g.setColor(Color.BLACK);
            }
            else
            {
                Color fgColor = colorScheme.getColor("FG");
                g.setColor(fgColor);
            }

            int xPos = 0;
            // Only FormattingHintable tables get the label drawn; for other tables drawMultiSide
            // paints no text.
            if (theTable instanceof FormattingHintable)
            {
                AlignmentHint hint = getDefaultAlignmentHint(column, (FormattingHintable) theTable);


                // Column formatting hints, when present, replace the default alignment.
                if (getFormattingHints(column, (FormattingHintable) theTable) != null)
                {
                    FieldFormattingHints hints = getFormattingHints(column, (FormattingHintable) theTable);

                    hint = hints.getAligmentHint();
                }

                Rectangle2D cellStringMessageBounds = fontMetrics.getStringBounds(cellString, g);
                int cellWidth = (int) cellStringMessageBounds.getWidth();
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
                    wholeNumberWidth = cellWidth;
                }

                xPos = getAlignmentXPos(hint, (Graphics2D) g, fontMetrics, cellWidth, wholeNumberWidth);
                // The label is drawn through drawAlignedString with the resolved hint.
                drawAlignedString((Graphics2D) g, cellString, hint);
            }
        }
    }
}
