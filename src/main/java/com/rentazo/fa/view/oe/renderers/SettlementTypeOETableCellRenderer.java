package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.SettlementType;

import java.awt.Component;

import javax.swing.JTable;

/**
 * This extension of StringOETableCellRenderer is for rendering the settlement type column (field 1302): the number is
 * shown by the settlement type's display name.
 */

public class SettlementTypeOETableCellRenderer extends StringOETableCellRenderer
{

	@Override
	public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn)
	{
		super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

		theCellObject = getSettlementTypeDisplayString(inValue);

		return this;
	}

	/**
	 * @param inValue the value of the cell
	 * @return the display name of the settlement type, or "" when the value maps to none.
	 */
	private String getSettlementTypeDisplayString(Object inValue)
	{
		String value = "";
		if (inValue instanceof OEField)
		{
			SettlementType settleType = SettlementType.fromValue(((OEField) inValue).getDataAsInt());
			if (settleType != null)
			{
				value = settleType.getDisplayName();
			}
		}
		else if (inValue != null)
		{
			value = inValue.toString();
		}
		return value;
	}

}
