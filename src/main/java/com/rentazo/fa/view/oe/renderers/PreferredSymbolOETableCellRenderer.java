package com.rentazo.fa.view.oe.renderers;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Renders the preferred symbology column: the row's symbol in the user's preferred symbology only, with no fall back
 * to the default symbol when it has none.
 */
public class PreferredSymbolOETableCellRenderer extends SymbolOETableCellRenderer
{

	@Override
	public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn)
	{
		super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

		theCellObject = getPreferredSymboDisplayString(inValue, false);

		return this;
	}

}
