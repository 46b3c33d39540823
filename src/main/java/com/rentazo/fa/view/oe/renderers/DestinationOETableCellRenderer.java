package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;

import java.awt.Graphics;

/**
 * Renders the destination column (field 42) by the destination's display name (field 885) when the row's message
 * carries one.
 */
public class DestinationOETableCellRenderer extends StringOETableCellRenderer
{

	@Override
	public void drawString(final Graphics inGraphics)
	{
		drawString(inGraphics, getDestinationString());
	}

	/**
	 * The message's display destination for message rows, otherwise the field's own display string.
	 */
	protected String getDestinationString()
	{
		String cellString = theCellObject.toString();

		if (theCellObject instanceof OEField)
		{
			cellString = ((OEField) theCellObject).getDisplayString();
		}

		Object obj = tableModel.getRowMessage(row);
		if (obj instanceof OEMessage)
		{
			final String displayDest = ((OEMessage) obj).getDestinationDisplayName();
			if (displayDest != null && !displayDest.isEmpty())
			{
				cellString = displayDest;
			}
		}
		return cellString;
	}

}
