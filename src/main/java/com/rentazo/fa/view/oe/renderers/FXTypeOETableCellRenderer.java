package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.util.OEUtil;

import java.awt.Component;

import javax.swing.JTable;

/**
 * This extension of StringOETableCellRenderer is for rendering the FX type column (field 1133): the product type number
 * is shown by its name (Spot, Fwd, Swap...).
 */

public class FXTypeOETableCellRenderer extends StringOETableCellRenderer
{

	@Override
	public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn)
	{
		super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

		theCellObject = getFXTypeDisplayString(inValue);

		return this;
	}

	/**
	 * @param inValue the value of the cell
	 * @return the FX type name of a long field, else the plain string, or "" for null.
	 */
	private String getFXTypeDisplayString(Object inValue)
	{
		String value = "";
		if (inValue instanceof OEFieldLong)
		{
			value = OEUtil.getFXTypeDisplayString((OEFieldLong) inValue);
		}
		else if (inValue != null)
		{
			value = inValue.toString();
		}
		return value;
	}

}
