/*
 * Paints a destination cell. The plain field text is replaced by a name and destination pair when
 * the row's trade message carries both.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OETradeMessage;

import java.awt.Graphics;

public class UserDestOETableCellRenderer extends StringOETableCellRenderer
{

	/**
	 * Paints the user provided destination string.
	 * 
	 * @param inGraphics the <code>Graphics</code> context use for painting the string.
	 */
	@Override
	public void drawString(final Graphics inGraphics)
	{
		
		String cellString = getUserDestString();
		
		drawString(inGraphics, cellString);
	}
	
	protected String getUserDestString()
	{
		String cellString = theCellObject.toString();
		
		if (theCellObject instanceof OEField)
		{
			cellString = ((OEField) theCellObject).getDisplayString();
		}
		
		Object obj = tableModel.getRowMessage(row);
		if (obj instanceof OETradeMessage)
		{
			final OEMessage message = (OEMessage) obj;
			final String wheelName = message.getStringValue(1736);
			
			final String wheelDest = message.getStringValue(1735);
			
			// Both fields 1736 and 1735 must be non-empty. The pair is shown only when field 1735
			// differs, ignoring case, from field 42: with 1736 = X, 1735 = Y and 42 = Z the cell
			// reads X (Y). A null field 42 counts as different.
			if (wheelName != null && !wheelName.isEmpty() && wheelDest != null && !wheelDest.isEmpty())
			{
				final String dest = message.getStringValue(42);
				
				if (!wheelDest.equalsIgnoreCase(dest))
				{
					cellString = wheelName + " (" + wheelDest + ")";
				}
			}
		}
		return cellString;
	}
	
}
