/*
 * Renders the status column as text through the inherited string renderer. For rows whose trade
 * message carries a true boolean in field 1502, it swaps in a new label that keeps the font, takes
 * its colors from getColors and adds an icon after the text.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OETradeMessage;
import com.rentazo.fa.view.oe.preferences.ViewDefaults;

import java.awt.Component;
import java.awt.Font;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;

public class StatusOETableCellRenderer extends StringOETableCellRenderer {
	private static final Icon orderStatusAstrickIcon = ViewDefaults.getOrderStatusAstrick();

	@Override
	public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn) {
		JLabel label = (JLabel) super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

		// The swap needs both a true flag and a trade message; any other row keeps the label the
		// superclass returned.
		if (isUnsolicitedCancel(inRow)) {
			OETradeMessage oeTradeMessage = getOETradeMessage(inRow);
			if (oeTradeMessage != null) {
				Colors colors = getColors(oeTradeMessage);
				Font font = label.getFont();
				// A new label is built rather than changing the returned one, and the font is read
				// first so it carries over.
				label = new JLabel(this.toString());
				label.setOpaque(true);
				label.setFont(font);
				label.setBackground(colors.bgColor);
				label.setForeground(colors.fgColor);
				// LEADING puts the text before the icon, so the icon trails the status text.
				label.setHorizontalTextPosition(JLabel.LEADING);
				label.setIcon(orderStatusAstrickIcon);
			}
		}

		return label;
	}

	private boolean isUnsolicitedCancel(int inRow) {
		boolean unsolicitedCancel = false;

		OETradeMessage oeTradeMessage = getOETradeMessage(inRow);
		if (oeTradeMessage != null) {
			// field 1502 flags an unsolicited cancel
			OEField oeField = oeTradeMessage.getOEField(1502);
			// A missing field, or one of another type, leaves the result false.
			if (oeField instanceof OEFieldBoolean) {
				unsolicitedCancel = ((OEFieldBoolean) oeField).getBoolean();
			}
		}

		return unsolicitedCancel;
	}

	private OETradeMessage getOETradeMessage(int inRow) {
		OETradeMessage oeTradeMessage = null;

		Object object = this.tableModel.getRowMessage(inRow);
		if (object instanceof OETradeMessage) {
			oeTradeMessage = (OETradeMessage) object;
		}

		return oeTradeMessage;
	}
}
