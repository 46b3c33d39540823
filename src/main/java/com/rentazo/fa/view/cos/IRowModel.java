/*
 * Supplies the font and per-cell colours that StringCellRenderer applies to each table cell it
 * paints.
 */
package com.rentazo.fa.view.cos;

import java.awt.Color;
import java.awt.Font;

public interface IRowModel {
	public Font getRowFont();

	public Color getRowForeground(int row, int col);

	public Color getRowBackground(int row, int col);
}
