/*
 * Float cell renderer that switches to the scheme's DOWN color when a row's symbol data shows a
 * new low past the offset time. initPaintVariables decides the background and foreground colors
 * once per paint, and the three color getters return them ahead of the inherited coloring. It must
 * therefore run before those getters are asked.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.SymbolData;

import java.awt.Color;

/**
 * New daily low color cell renderer.
 */
public class LowFieldQuoteTableCellRenderer extends FloatQuoteTableCellRenderer
{

    /**
     * Optional entry to return based on new low bgcolor conditions.
     */
    private Color tmpBgColor = null;

    /**
     * Optional entry to return based on new low fgcolor conditions.
     */
    private Color tmpFgColor = null;

    protected void initPaintVariables()
    {
        super.initPaintVariables();
        // Cleared on every call so a color picked for one cell does not carry over to the next
        // cell this renderer paints.
        tmpBgColor = null;
        tmpFgColor = null;

        // 1 = background, 2 = foreground
        boolean useBg = shouldUseBreakLow(1);
        boolean useFg = shouldUseBreakLow(2);

        if (useBg || useFg)
        {
            SymbolData symbolData = getSymbolData();

            if (BreakHighLowUtil.checkForNewLow(symbolData))
            {
                // Both checks must pass; a new low before the offset time keeps the inherited
                // colors.
                if (BreakHighLowUtil.isPastOffsetTime(symbolData))
                {

                    Color color = colorScheme.getColor("DOWN");
                    if (useBg)
                    {
                        tmpBgColor = color;

                    }
                    if (useFg)
                    {
                        tmpFgColor = color;

                    }
                }
            }

        }
    }

    protected Color getDrawColor(float f)
    {
        // want new low color to supercede other coloring.
        if (tmpFgColor != null)
        {
            return tmpFgColor;
        }
        else
        {
            return super.getDrawColor(f);
        }
    }

    protected Color computeForegroundColor()
    {
        if (tmpFgColor != null)
        {
            return tmpFgColor;
        }
        else
        {
            return super.computeForegroundColor();
        }
    }

    protected Color getBackgroundColor()
    {
        if (tmpBgColor != null)
        {
            return tmpBgColor;
        }
        else
        {
            return super.getBackgroundColor();
        }
    }
}
