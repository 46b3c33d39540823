/*
 * A StringCellRenderer that centres cell text, with font and colours still taken from the row
 * model.
 */
package com.rentazo.fa.view.cos;

public class CenteredStringCellRenderer extends StringCellRenderer {
	IRowModel rowModel;

	public CenteredStringCellRenderer(IRowModel rowModel) {
		super(rowModel);
		setHorizontalAlignment(CENTER);
	}
}
