/*
 * Renders the symbol column: the text is the symbol's preferred string, and editable cells get a
 * drawn inset bevel over the normal background.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.common.ui.ColorConstants;
import com.rentazo.fa.view.common.ui.ColoredButtonUtil;

import java.awt.Color;
import java.awt.Graphics;

public class SymbolQuoteTableCellRenderer extends StringQuoteTableCellRenderer
{
    public SymbolQuoteTableCellRenderer()
    {
        super();
    }
    public SymbolQuoteTableCellRenderer(int typeOfField)
    {
        super(typeOfField);
    }

    protected void paintBackground(Graphics g, Color bgColor, int x, int y, int width, int height)
    {
        super.paintBackground(g, bgColor, x, y, width, height);

        // The bevel is skipped for cells 10 pixels or smaller in either dimension; backgrounds
        // with luminance below 64 get white tints instead of dark grays so the edges stay visible.
        if (isEditable && width > 10 && height > 10) {
            int x2 = x + width - 1;
            int y2 = y + height - 1;

            // use a different color of gray on dark backgrounds
            int luminence = ColoredButtonUtil.getLuminence2(bgColor);
            Color gray1 = ColorConstants.black15;
            Color gray2 = ColorConstants.black30;
            if (luminence < 64) {
                gray1 = ColorConstants.white10;
                gray2 = ColorConstants.white20;
            }

            // shadow
            g.setColor(gray1);
            g.drawLine(x + 1, y, x2 - 1, y);
            g.drawLine(x + 1, y + 1, x + 1, y2 - 1);
            g.drawLine(x2 - 1, y + 1, x2 - 1, y2 - 1);

            g.setColor(gray2);
            // The outline starts one pixel above y and spans height rows, so its bottom edge lands
            // on y2.
            g.drawRect(x, y - 1, width - 1, height);
        }
    }

    /**
     * Falls back to the other symbol string from sd when the preferred one is null or empty;
     * unlike the parent, returns null rather than an empty string when there is no symbol.
     */
    public String getCellText()
    {
        String symbStr = null;
        SymbolData sd = getSymbolData();

        if (sd != null) {
            symbStr = sd.getPreferredSymbolString();
            if (symbStr == null || symbStr.length() == 0)
                symbStr = sd.getRentazoSymbol();
        }

        if (isAutocycleRow && symbStr != null)
            return "> " + symbStr;
        else
            return symbStr;
    }
}
