/*
 * Renders IOI table cells with the parent's row coloring and italic disabled rows, then centers
 * the text horizontally.
 */
package com.rentazo.fa.view.ioi.renderers;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * centered default table cell renderer.
 */
public class IOICenteredCellRenderer extends IOITableCellRenderer {
	public Component getTableCellRendererComponent(JTable inTable,
												   Object inValue, boolean inIsSelected,
												   boolean inHasFocus, int inRow, int inColumn) {
		JLabel cellRenderer = (JLabel) super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow,
				inColumn);
		// Set after the parent call, so the parent's colors, font and border stay and only the
		// alignment differs.
		cellRenderer.setHorizontalAlignment(SwingConstants.CENTER);
		return cellRenderer;
	}

}
