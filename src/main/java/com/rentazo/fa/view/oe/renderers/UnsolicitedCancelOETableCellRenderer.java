/*
 * Shows the word Unsolicited only when the cell value is a true OEFieldBoolean and the row is
 * backed by an OETradeMessage. Every other case gives an empty string, including false, null or
 * non-boolean values. The string replaces theCellObject after the parent has set up the cell.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OETradeMessage;

import java.awt.Component;

import javax.swing.JTable;

public class UnsolicitedCancelOETableCellRenderer extends StringOETableCellRenderer
{
	
	private static final String UNSOLICITED_STRING = "Unsolicited";
	
	@Override
	public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn)
	{
		super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);
		
		theCellObject = getUnsolicitedCancelDisplayString(inValue);
		
		return this;
	}
	
	private String getUnsolicitedCancelDisplayString(final Object inValue)
	{
		String value = "";
		Object obj = tableModel.getRowMessage(row);
		if (obj != null && obj instanceof OETradeMessage)
		{
			if (inValue instanceof OEFieldBoolean)
			{
				boolean cancel = ((OEFieldBoolean) inValue).getBoolean();
				if (cancel)
				{
					value = UNSOLICITED_STRING;
				}
			}
		}
		return value;
	}
}
