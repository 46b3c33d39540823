/*
 * Draws a quote trend string one character at a time in a monospaced font, each character colored
 * by getTrendColor from the scheme's UP and DOWN colors. setTableFont must run before drawing,
 * since it builds the font and metrics the drawing loop uses.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.QuoteTrendAD;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

public class TrendTableCellRenderer extends QuoteTableCellRenderer {

	protected Font quoteTableFont;
	protected FontMetrics quoteTableFontMetrics;
	
	@Override
	public void drawString (Graphics g)
	{
		String cellString = theCellObject.toString();
		if (cellString == null) {
			cellString = "";
		}

		drawQuoteTrend(g, 0,cellString, colorScheme.getColor("UP"), colorScheme.getColor("DOWN"));
	}

	/**
	 * Draws the trend string character by character, each in its trend color.
	 */
	protected void drawQuoteTrend (
		Graphics graphics,
		int cellRectX,
		String cellString,
		Color upColor,
		Color downColor)
	{
		graphics.setFont(quoteTableFont);
		char[] data = new char[cellString.length()];
		cellString.getChars(0, cellString.length(), data, 0);
		Color trendColor;
		int x = cellRectX + 2;
		Color tempColor;

		boolean isLastOnUpTick;
		for (int i = 0; i < data.length; i++) {
			trendColor = getTrendColor(data[i], upColor, downColor);

			// no color for this char: use the color of the next char that has one

			if ((null == trendColor)) {
				// A character without its own color takes the first color found scanning forward
				// from it.
				int j = i;
				while (j < data.length && trendColor == null) {
					tempColor = getTrendColor(data[j], upColor, downColor);
					if (null != tempColor) trendColor = tempColor;
					j++;
				}
				// If no later character has a color either, a QuoteTrendAD value picks up or down
				// from its last unsaved change; other value types are reported as a warning.
				if (trendColor == null) {
					if (theCellObject instanceof QuoteTrendAD) {

						QuoteTrendAD trendAd = (QuoteTrendAD) theCellObject;
						isLastOnUpTick = trendAd.getIsLastNotSavedChangeUp();
						if(isLastOnUpTick)trendColor = upColor;
						else trendColor = downColor;

					} else if (theCellObject != null) {
						StringOut.printException (new Throwable("WARNING - " +
							getClass().getCanonicalName() +
						   	" cannot render a value of type " +
							theCellObject.getClass().getCanonicalName()));
					}
				}
			}

			graphics.setColor(trendColor);

			// The baseline sits at the font ascent from the top of the cell.
			graphics.drawChars(data, i, 1, x, quoteTableFontMetrics.getAscent());

			// Advances by the glyph width plus one pixel of spacing.
			x += quoteTableFontMetrics.charWidth(data[i]) + 1;
		}
	}

	@Override
	public void setTableFont(Font tableFont) {
		super.setTableFont(tableFont);
		int style = tableFont.getStyle();
		int size = tableFont.getSize();
		// Keeps the table font's style and size but switches to Monospaced.
		quoteTableFont = new Font("Monospaced", style, size);
		quoteTableFontMetrics = getFontMetrics(quoteTableFont);
    }

	@Override
	String getCellText() {
		return null;
	}
	
	
}
