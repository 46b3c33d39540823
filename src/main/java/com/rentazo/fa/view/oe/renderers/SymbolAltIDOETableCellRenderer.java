/*
 * Renders a column of alternate symbol IDs. After the parent symbol renderer sets up the cell, the
 * cell object is replaced with the ID for the configured alternate symbology. The ID comes from
 * special cases first, then the row's symbol data, then the row's trade message.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OETradeMessage;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Class that renders an Alternate Symbol column
 * 
 */
public class SymbolAltIDOETableCellRenderer extends SymbolOETableCellRenderer {

	public Component getTableCellRendererComponent(JTable inTable, Object inValue, boolean inIsSelected, boolean inHasFocus, int inRow, int inColumn) {

		super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

		// Overwriting theCellObject after super runs makes drawing use the alternate ID rather
		// than the value the parent chose.
		theCellObject = getAlternateSymbologyDisplayString(inValue);
		return this;
	}

	private String getAlternateSymbologyDisplayString(Object inValue) {
		Object rowObj = this.tableModel.getRow(this.row);

		String symbology = getAlternateSymbology();

		String value = null;
		// With no symbology configured or no row object, the cell shows an empty string.
		if (symbology != null && rowObj != null) {
			value = checkSpecialCasesForSymbol(inValue, rowObj, symbology, false);
			if (value == null) {
				value = "";
				if (rowObj instanceof MessageTableRowAdaptor) {
					SymbolData symbolData = ((MessageTableRowAdaptor) rowObj).getSymbolData();

					if (symbolData != null) {
						value = symbolData.getAlternateID(symbology);
					}
				}

				// Falls back to the trade message when symbol data is absent or has no ID for this
				// symbology; a row of any other kind keeps the value it has.
				if (value == null || value.equals("")) {
					OEMessage message = null;
					if (rowObj instanceof MessageTableRowAdaptor) {
						message = ((MessageTableRowAdaptor) rowObj).getOrderMessage();
					}
					else if (rowObj instanceof OEMessage) {
						message = (OEMessage) rowObj;
					}

					if (message instanceof OETradeMessage) {
						value = ((OETradeMessage) message).getAlternateID(symbology);
					}
				}

			}
		}
		else {
			value = "";
		}

		return value;
	}// getAlternateSymbologyDisplayString()

}// class
