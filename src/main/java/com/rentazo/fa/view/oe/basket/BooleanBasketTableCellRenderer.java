/*
 * Draws boolean basket cells as one shared, centred check box whose colours and tick are restamped
 * for every cell. Selected cells without focus take the look-and-feel selection colours. Other
 * cells take colours from the model's colour key, with white and black as the fallback.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.basket.BooleanOEBAD;
import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

public class BooleanBasketTableCellRenderer extends DefaultTableCellRenderer {
	protected JTable theTable;
	protected boolean isSelected;
	protected boolean isEditable;
	protected boolean hasFocus;
	protected int row;
	protected int column;
	protected Object value;
	protected Font tableFont;
	protected FontMetrics fontMetrics;
	protected int fontHeight;

	protected JCheckBox checkBox = new JCheckBox();

	/**
	 * Constructor for blotter boolean cell renderer
	 */
	public BooleanBasketTableCellRenderer() {
		super();
		EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);
		setBorder(emptyBorder);
		checkBox.setBackground(Color.white);
		checkBox.setHorizontalAlignment(SwingConstants.CENTER);
		checkBox.setOpaque(true);
	} // end of constructor

	public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected,
			boolean inHasFocus, int inRow, int inColumn) {

		// These fields hold only the arguments of the latest call, since the one renderer instance
		// is reused for every cell.
		theTable = inTable;
		isSelected = inIsSelected;
		hasFocus = inHasFocus;
		row = inRow;
		column = inColumn;
		value = inValue;

		super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

		BasketTableModel blotterModel = (BasketTableModel) theTable.getModel();
		Color bgColor = null;
		Color fgColor = null;

		// A selected cell that also has focus falls through to the colour-key path.
		if (isSelected && !hasFocus) {
			bgColor = LAFSettings.getSelectedTextBgColor();
			fgColor = LAFSettings.getSelectedTextFgColor();
		} else {
			String colorKeyString = blotterModel.getColorKeyStringAt(row, column);

			if ((colorKeyString != null) && (colorKeyString.length() > 0)) {
				bgColor = OEColorDefaults.getColor(colorKeyString);
				fgColor = OEColorDefaults.getColor(colorKeyString + "." + "foreground");
			}
		}

		if (bgColor == null) {
			bgColor = Color.white;
			fgColor = Color.black;
		}
		checkBox.setBackground(bgColor);
		checkBox.setForeground(fgColor);

		boolean booleanValue = false;
		// Only a BooleanOEBAD can show a tick; a Boolean or String value renders unchecked.
		if (value instanceof BooleanOEBAD) {
			booleanValue = ((BooleanOEBAD) value).getBooleanValue();
		}
		checkBox.setSelected(booleanValue);

		// The table paints this check box, not the label prepared by the superclass call.
		return checkBox;
	} // end of getTableCellRendererComponent
} // end of BooleanBasketTableCellRenderer class
