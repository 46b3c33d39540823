/*
 * Turns a Term column cell into display text. getTableCellRendererComponent lets the parent set up
 * the cell, then replaces theCellObject with the string built by getTermDisplayString, which the
 * parent paints later.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEFieldTerm;
import com.rentazo.fa.data.oe.OETradeMessage;

import java.awt.Component;

import javax.swing.JTable;

/**
 * This extension of StringOETableCellRenderer is for rendering Term columns.
 */

public class TermOETableCellRenderer extends StringOETableCellRenderer
{

	@Override
	public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn)
	{
		super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

		theCellObject = getTermDisplayString(inValue);

		return this;
	}

	/**
	 * returns the correctly formatted display string of Term.
	 * 
	 * @param inValue the value of the cell
	 * @return the correctly formatted string.
	 */
	private String getTermDisplayString(Object inValue)
	{
		String value = "";
		// The row message is looked up by the row the super call stored. If the row is not an
		// OETradeMessage, or the value is not an OEFieldTerm, the cell falls back to toString, and
		// a null value shows as empty text.
		Object obj = tableModel.getRowMessage(row);
		if (obj != null && obj instanceof OETradeMessage && inValue instanceof OEFieldTerm)
		{
			OETradeMessage message = (OETradeMessage) obj;
			int type = ((OEFieldTerm) inValue).getInteger();
			// For term type 5 the text comes from date-time field 111. It stays empty unless field
			// 111 is an OEFieldDateTime and field 42 is an OEFieldString. When boolean field 1303
			// is true, only the date part is shown.
			if (type == 5)
			{
				OEField dateF = message.findField(111);
				if (dateF instanceof OEFieldDateTime)
				{
					OEField destF = message.findField(42);
					if (destF instanceof OEFieldString)
					{
						OEFieldBoolean gtdOnly = message.getBoolean(1303);
						if (gtdOnly != null && gtdOnly.getBoolean())
							value = ((OEFieldDateTime) dateF).getDateDisplayString();
						else
							value = ((OEFieldDateTime) dateF).getDisplayString();
					}
				}
			}
			else
			{
				value = ((OEFieldTerm) inValue).getDisplayString();
			}
		}
		else
		{
			if (inValue != null)
			{
				value = inValue.toString();
			}
		}
		return value;
	}

}
