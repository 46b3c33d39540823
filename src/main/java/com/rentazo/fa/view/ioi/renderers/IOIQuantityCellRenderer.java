/*
 * Right-aligns quantity cells while keeping the parent renderer's background, foreground, italic
 * disabled rows and border.
 */
package com.rentazo.fa.view.ioi.renderers;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * quantity right aligned cell renderer.
 */
public class IOIQuantityCellRenderer extends IOITableCellRenderer {
	public Component getTableCellRendererComponent(JTable inTable,
												   Object inValue, boolean inIsSelected,
												   boolean inHasFocus, int inRow, int inColumn) {
		JLabel cellRenderer = (JLabel) super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow,
				inColumn);
		// Set on every call because the same label instance renders each cell in the column.
		cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
		return cellRenderer;
	}
}
