package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OELogViewItem;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.msg.FxTrading.Ccy;

/**
 * Formats an amount using a currency code read from another field of the same row.
 */
public class CcyAmountOETableCellRenderer extends DoubleOETableCellRenderer {
	/**
	 * The getStringToDraw() method allows a subclass to change the data to be
	 * drawn by only overriding this method. The logic that sets the data object
	 * in the cell prior to calling this method has already determined that this
	 * object is not a button and has already called this function to insure
	 * that this method is called only on non-buttons.
	 * 
	 * @return String object that will be used to created the JLabel used to
	 *         render the table cell.
	 */
	@Override
	public String getStringToDraw() {
		// assume that the ccy code is the last field in the list
		Object colHeader = tableModel.getHeaderItemAt(column);
		if (!(colHeader instanceof OELogViewItem)) {
			// Returns null when the column header is not an OELogViewItem.
			return null;
		}
		OELogViewItem oeLogViewItem = (OELogViewItem) colHeader;
		int[] ids = oeLogViewItem.getAllTypes();
		// The header must list at least one type, or this index throws. The row message must be an
		// OEMessage.
		int ccyFieldId = ids[ids.length - 1];
		OEMessage msg = (OEMessage) tableModel.getRowMessage(row);
		String ccyCode = msg.getString(ccyFieldId);
		String cellString = "";
		// Cells that do not hold an OEFieldDouble draw "".
		if (theCellObject instanceof OEFieldDouble) {
			cellString = Ccy.formatAmount(ccyCode, Double.valueOf(((OEFieldDouble) theCellObject).getDataAsDouble()));
		}

		return cellString;
	}
}
