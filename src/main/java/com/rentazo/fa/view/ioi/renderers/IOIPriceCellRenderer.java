/*
 * Formats Double cell values as dollar prices on top of the parent's colored rendering; other
 * value types keep the parent's text.
 */
package com.rentazo.fa.view.ioi.renderers;

import com.rentazo.fa.data.StrictRoundDecimalFormat;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/*
 * price format cell renderer.
 */
public class IOIPriceCellRenderer extends IOITableCellRenderer {

	public Component getTableCellRendererComponent(JTable inTable,
												   Object inValue, boolean inIsSelected,
												   boolean inHasFocus, int inRow, int inColumn) {
		JLabel cellRenderer = (JLabel) super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow,
				inColumn);
		// A negative value such as -1.0 renders as a single space. Only values of 0.0 or more are
		// formatted and right-aligned, so a negative price keeps whatever alignment the reused
		// label had before.
		if (inValue instanceof Double) {
			//  invalid prices have a negative value and are shown blank
			Double priceValue = (Double) inValue;
			if (priceValue >= 0.0) {
				String priceString = StrictRoundDecimalFormat.defaultDollarFormat(((Double) inValue).doubleValue());
				cellRenderer.setText(priceString);
				cellRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
			} else {
				cellRenderer.setText(" ");
			}

		}
		return cellRenderer;
	}
}
