/*
 * Draws the cell object's toString text right aligned in the scheme foreground color, with no
 * value-based coloring.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.fields.AlignmentHint;

import java.awt.Graphics;
import java.awt.Graphics2D;

public class RightJustifiedStringQuoteTableCellRenderer extends QuoteTableCellRenderer {
	/**
	 * @see com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer#drawString(Graphics)
	 */
	public void drawString(Graphics g) {
		// Requires a non-null cell object; empty text below draws nothing.
		String cellString = theCellObject.toString();

		if (cellString != null && !cellString.isEmpty()) {
			g.setColor(colorScheme.getColor("FG"));

			drawAlignedString((Graphics2D) g, cellString, AlignmentHint.RIGHT);
		}
	}

	/* (non-Javadoc)
	* @see com.rentazo.fa.view.qw.cell.QuoteTableCellRenderer#getCellText()
	*/
	@Override
	String getCellText() {
		return null;
	}

}
