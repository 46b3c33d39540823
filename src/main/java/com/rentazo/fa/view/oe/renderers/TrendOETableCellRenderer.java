package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEFieldTrend;
import com.rentazo.fa.view.ViewUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * <code>TrendOETableCellRenderer</code> generates characters for the quote trend field.
 */
public class TrendOETableCellRenderer extends OETableCellRenderer
{
	protected Font oeTableFont;
	protected FontMetrics oeTableFontMetrics;

	/**
	 * Paints the string.
	 * 
	 * @param inGraphics the <code>Graphics</code> context to paint on.
	 */
	@Override
	public void drawString(Graphics inGraphics)
	{
		// Drawing starts at 0 because coordinates are relative to this component.
		int cellRectX = 0;

		String cellString = theCellObject.toString();

		Color upColor = getPositiveFGColor();

		Color downColor = getNegativeFGColor();

		/*
		 * The colors need to be converted to selected versions if the row is highlighted.
		 */
		Color bgColor = inGraphics.getColor();

		// When a trend color equals the current graphics color it is swapped for its selected
		// variant, so the characters stay distinct from that color.
		if (bgColor.equals(upColor))
		{
			upColor = ViewUtil.deriveSelectedColor(upColor);
		}

		if (bgColor.equals(downColor))
		{
			downColor = ViewUtil.deriveSelectedColor(downColor);
		}

		drawQuoteTrend(inGraphics, cellRectX, cellString, upColor, downColor);
	}

	/**
	 * Draws the quote trend string given an x position and an up/down color. Note: this method creates a char array
	 * from cellString, which is unfortunate since this method is called alot and can affect performance.
	 * 
	 * @param inGraphics a Graphics context to paint on.
	 * @param cellRectX the x position of the cell's rect.
	 * @param cellString the given string.
	 * @param upColor the color to display if last char equals up char
	 * @param downColor the color to display if last char equals down char
	 */
	protected void drawQuoteTrend(final Graphics inGraphics, final int cellRectX, final String cellString, final Color upColor, final Color downColor)
	{
		// setTableFont must run first, because the font and metrics used here are only set there.
		inGraphics.setFont(oeTableFont);

		int fontHeight = oeTableFontMetrics.getAscent();

		char[] data = new char[cellString.length()];

		cellString.getChars(0, cellString.length(), data, 0);

		Color trendColor = null;

		int x = cellRectX + 2;

		for (int i = 0; i < data.length; i++)
		{
			trendColor = getTrendColor(data[i], upColor, downColor);

			// A character with no trend color of its own takes the color of the next colored
			// character to its right. If none follows, the last character decides: up color if it
			// is the up char, down color otherwise.
			if (trendColor == null)
			{
				int j = i;

				while (j < data.length && trendColor == null)
				{
					trendColor = getTrendColor(data[j], upColor, downColor);

					++j;
				}

				if (trendColor == null)
				{
					boolean isLastOnUpTick = isLastCharUpTick(cellString);

					if (isLastOnUpTick)
					{
						trendColor = upColor;
					}
					else
					{
						trendColor = downColor;
					}

				}

			}

			inGraphics.setColor(trendColor);

			inGraphics.drawChars(data, i, 1, x, fontHeight);

			// Moves right by each glyph's width plus one pixel of spacing.
			x += oeTableFontMetrics.charWidth(data[i]) + 1;
		}

	}

	/**
	 * Fails on an empty string. It is only reached from inside the per-character loop, so the
	 * string has at least one character.
	 */
	protected boolean isLastCharUpTick(final String string)
	{
		return string.charAt(string.length() - 1) == OEFieldTrend.TREND_UP_CHAR;
	}

	@Override
	public void setTableFont(Font tableFont)
	{
		super.setTableFont(tableFont);

		int style = tableFont.getStyle();

		int size = tableFont.getSize();

		// Same style and size as the table font, but monospaced, so the trend characters line up
		// in columns.
		oeTableFont = new Font("Monospaced", style, size);

		oeTableFontMetrics = getFontMetrics(oeTableFont);
	}

}
