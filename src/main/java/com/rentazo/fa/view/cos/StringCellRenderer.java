/*
 * Table cell renderer that reads font and colours from an IRowModel on every paint, so the model
 * can vary them per row and column while one renderer instance is reused. setColor is static so
 * other renderers can apply the same selection rule.
 */
package com.rentazo.fa.view.cos;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class StringCellRenderer extends DefaultTableCellRenderer {
	IRowModel rowModel;

	public StringCellRenderer(IRowModel rowModel) {
		this.rowModel = rowModel;
		setFont(rowModel.getRowFont());
	}

	public Component getTableCellRendererComponent(JTable table,
	                                               Object value, boolean isSelected, boolean hasFocus, int row,
	                                               int col) {
		// Read again on each paint so a font change in the model shows without building a new
		// renderer.
		setFont(rowModel.getRowFont());
		// Null cell values show as empty text.
		if (value == null) {
			setText("");
		} else {
			setText(value.toString());
		}

		setColor(this, table, isSelected,
		         rowModel.getRowForeground(row, col),
		         rowModel.getRowBackground(row, col));
		return this;
	}

	public static void setColor(DefaultTableCellRenderer cr, JTable table,
	                            boolean isSelected, Color fgColor,
	    Color bgColor) {
		// Selected cells ignore the model's colours and use white text on the table's selection
		// background.
		if (isSelected) {
			cr.setForeground(Color.white);
			cr.setBackground(table.getSelectionBackground());
		} else {
			cr.setForeground(fgColor);
			cr.setBackground(bgColor);
		}
	}
}
