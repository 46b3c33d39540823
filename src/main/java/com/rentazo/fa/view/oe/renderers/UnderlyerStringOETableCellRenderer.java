/*
 * Draws underlyer cells whose text carries pipe-separated symbology data, showing only the symbol
 * string that SymbologyInfo extracts. Both getString and drawString take an OEField's display
 * string, or toString for other values, and pass it through removePipes.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.event.SymbologyInfo;

import java.awt.Color;
import java.awt.Graphics;

/**
 * <code>UnderlyerStringOETableCellRenderer</code> This extension of OETableCellRenderer is for rendering symbol
 * data with pipes('|') exclusively, primary for the underlyer field
 */
public class UnderlyerStringOETableCellRenderer extends OETableCellRenderer
{
	protected String removePipes(String inString)
	{
		String cellString = inString;

		// The result is whatever SymbologyInfo.getSymbologySymbolString returns for the parsed
		// input.
		SymbologyInfo symbolinfo = new SymbologyInfo(inString);

		cellString = symbolinfo.getSymbologySymbolString();

		return (cellString);
	}

	public UnderlyerStringOETableCellRenderer()
	{
		super();
	}

	protected String getString()
	{

		String cellString = theCellObject.toString();

		if (theCellObject instanceof OEField)
		{
			cellString = ((OEField) theCellObject).getDisplayString();
		}

		cellString = removePipes(cellString);

		return (cellString);
	}

	/**
	 * Paints the string.
	 * 
	 * @param inGraphics the <code>Graphics</code> context use for painting the string.
	 */
	@Override
	public void drawString(Graphics inGraphics)
	{
		int yPosition = getDrawStringYPos();

		String cellString = theCellObject.toString();

		if (theCellObject instanceof OEField)
		{
			cellString = ((OEField) theCellObject).getDisplayString();
		}

		if (cellString != null)
		{

			cellString = removePipes(cellString);

			// A focused cell in an editable table is drawn in black. Every other cell uses the
			// configured foreground color.
			if (hasFocus && isEditable)
			{
				inGraphics.setColor(Color.black);
			}
			else
			{
				inGraphics.setColor(colors.fgColor);
			}

			// Right-justified text ends two pixels before the right edge, so a 40 pixel string in
			// a 100 pixel cell starts at x = 58. Left-justified text starts at x = 2.
			if (isRightJustify())
			{

				int cellRectWidth = getWidth();
				int stringWidth = fontMetrics.stringWidth(cellString);

				inGraphics.drawString(cellString, cellRectWidth - stringWidth - 2, yPosition);
			}
			else
			{
				inGraphics.drawString(cellString, 2, yPosition);
			}
		}

	}

}
