package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEFieldDateTime;

import java.awt.Graphics;

/**
 * This class displays a time only
 * 
 */
public class TimeOETableCellRenderer extends StringOETableCellRenderer
{
	/**
	 * Paints the string.
	 * 
	 * @param inGraphics the <code>Graphics</code> context use for painting the string.
	 */
	@Override
	public void drawString(Graphics inGraphics)
	{
		// Non-date values still render through toString. Date/time fields show only their time
		// portion.
		String cellString = theCellObject.toString();

		if (theCellObject instanceof OEFieldDateTime)
		{
			cellString = ((OEFieldDateTime) theCellObject).getTimeDisplayString();
		}

		drawString(inGraphics, cellString);

	}

}
