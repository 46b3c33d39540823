/*
 * Paints a Trade button in every IOI table cell, enabled and bordered by whether the row is
 * tradeable. The cell value, selection and focus are ignored. The button has no action listener
 * here; it is only painted.
 */
package com.rentazo.fa.view.ioi.renderers;

import com.rentazo.fa.view.ioi.IOITableState;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

/**
 * custom renderer that adds trade button to table cell.
 */
public class IOITradeCellRenderer extends DefaultTableCellRenderer implements TableCellRenderer {
	protected static final String TRADE = "Trade";

	protected JButton tradeButton;
	protected Border disabledBorder;
	protected Border enabledBorder;

	public IOITradeCellRenderer() {
		super();
		tradeButton = new JButton(TRADE);
		tradeButton.setActionCommand(TRADE);
		//  dark border for enabled buttons.
		enabledBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.BLACK);
		//  light border for buttons that will be disabled.
		disabledBorder = BorderFactory.createMatteBorder(1, 1, 1, 1, Color.LIGHT_GRAY);
	}

	public Component getTableCellRendererComponent(JTable inTable,
												   Object inValue, boolean inIsSelected,
												   boolean inHasFocus, int inRow, int inColumn) {
		IOITableState ioiTableState = (IOITableState) inTable;
		// One button is reused for every row, so its enabled state and border are reset on each
		// call; otherwise a previous row's state would show.
		tradeButton.setEnabled(ioiTableState.isRowTradeable(inRow));
		tradeButton.setBorder(tradeButton.isEnabled() ? enabledBorder : disabledBorder);
		return tradeButton;
	}

}
