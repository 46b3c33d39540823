package com.rentazo.fa.view.review.frame;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEColorDefaults;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldTradeType;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.laf.LAFSettings;
import com.rentazo.fa.view.laf.editor.LAFOrderColors;
import com.rentazo.util.OEUtil;

import java.awt.Color;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * Table model summarizing executed trades by symbol and side.
 */

public class ReconSummaryViewTableModel extends DefaultTableModel {
	/**
	 * Column order must match SYMBOL_ID and SIDE_ID, and the column count is the size of this
	 * list.
	 */
	private static final ImmutableList<String> headers = ImmutableList.of(	OrderEntryStrings.LABEL_SYMBOL, OrderEntryStrings.LABEL_SIDE);

	/**
	 * One entry per symbol, matched case-insensitively, and adjusted side. Entries are appended in
	 * arrival order and are removed only by clear().
	 */
	private Vector<OETrackingSummaryEntry> entries = new Vector<OETrackingSummaryEntry>();

	private static final int SYMBOL_ID = 0;
	private static final int SIDE_ID = 1;

	/**
	 * Returns the number of rows in the tablemodel
	 * 
	 * @return the number of rows int he model
	 */
	public int getRowCount() {
		if (entries != null) { return entries.size(); }
		return 0;
	}

	/**
	 * Returns the number of columns in the table model
	 * 
	 * @return the number of columns in the model
	 */
	public int getColumnCount() {
		return headers.size();
	}

	/**
	 * Gets the name of the indicated column
	 * 
	 * @param column -
	 *            the column (0 based) to return the name for
	 * @return the name of the column
	 */
	public String getColumnName(int column) {
		synchronized (this) {
			if (column >= 0 && column < headers.size()) { return headers.get(column); }
		}

		return super.getColumnName(column);
	}

	/**
	 * Gets the value at the spcified row/column
	 * 
	 * @param row -
	 *            the zero based row to retreive the value for
	 * @param column -
	 *            the zero based column to retrieve the value for
	 * @return the object for the specified row/col
	 */
	public Object getValueAt(int row, int column) {
		if (row >= 0 && row < entries.size()) {
			OETrackingSummaryEntry entry = entries.get(row);
			if (entry != null) {
				switch (column) {
				case SYMBOL_ID:
					return entry.displaySymbol;
				case SIDE_ID:
					return entry.getSide();
				}
			}
		}
		return null;
	}

	/**
	 * Returns the background color for the side shown in the given row
	 * 
	 * @param rowIndex -
	 *            the zero based row being displayed
	 * @param columnIndex -
	 *            the zero based column being displayed
	 * @return the color for the cell
	 */
	public java.awt.Color getBackgroundColorAt(int rowIndex, int columnIndex) {
		if (rowIndex >= 0 && rowIndex < entries.size()) {
			OETrackingSummaryEntry entry = entries.get(rowIndex);
			// Switches on the adjusted side codes from getAdjustedSide: 1 buy, 2 sell, 3 sell
			// short, 99 buy cover. Any other code falls through to white.
			switch (entry.side) {
			case 99:
				// these Colors are from the defaults in the LAF Settings. A
				// change in the LAF editor will not be reflected here!
				return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.BCOVER_STRING);
			case 1:
				// these Colors are from the defaults in the LAF Settings. A
				// change in the LAF editor will not be reflected here!
				return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.BUY_STRING);
			case 2:
				// these Colors are from the defaults in the LAF Settings. A
				// change in the LAF editor will not be reflected here!
				return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.SELL_STRING);
			case 3:
				// these Colors are from the defaults in the LAF Settings. A
				// change in the LAF editor will not be reflected here!
				return OEColorDefaults.getColor(OrderEntryStrings.STATUS_EXECUTED + "." + OrderEntryStrings.SSHORT_STRING);
			}
		}
		return Color.white;
	}

	public java.awt.Color getForegroundColorAt(int rowIndex, int columnIndex) {
    	// get the side, translate to side, status for laf translation...
		if (rowIndex >= 0 && rowIndex < entries.size()) {
			OETrackingSummaryEntry entry = entries.get(rowIndex);
	    	LAFOrderColors.SideEnum sideEnum = null;
			// Maps the same side codes to the LAF enum. An unmapped side leaves sideEnum null, so
			// black is returned.
			switch (entry.side) {
				case 1:
					sideEnum = LAFOrderColors.SideEnum.BUY;
					break;
				case 3:
					sideEnum = LAFOrderColors.SideEnum.SELLSHORT;
					break;
				case 2:
					sideEnum = LAFOrderColors.SideEnum.SELL;
					break;
				case 99:
					sideEnum = LAFOrderColors.SideEnum.BUYCOVER;
					break;
			}
			if (sideEnum != null) {
				// use the forground color specified for that order
				return LAFSettings.getOrderColors().getTradeRowFgColor(sideEnum, LAFOrderColors.OrderStatusEnum.EXECUTED);
			}
		}
		return Color.BLACK;// default
	}
	/**
	 * Is this cell editable
	 * 
	 * @param row -
	 *            the zero based row to retreive the value for
	 * @param column -
	 *            the zero based column to retrieve the value for
	 * @return always false since no cells are editable
	 */
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * Resets the data structure to start out empty
	 */
	public void clear() {
		// The count is taken before clearing so the deletion event covers the old rows, e.g. 5
		// rows fire rows 0..4. An empty model fires nothing.
		int count = entries.size();
		entries.clear();
		if (count > 0) {
			fireTableRowsDeleted(0, count - 1);
		}
	}

	/**
	 * updates the table model
	 */
	public void updateTable() {
		// The structure change rebuilds the columns, then the data change repaints the rows.
		fireTableStructureChanged();
		fireTableDataChanged();
	}

	/**
	 * add an OEMessage to the trackingview
	 */
	public void addTradeSummary(OEMessage message) {
    	// Messages without a trade type field are ignored.
    	OEFieldTradeType fldType = (OEFieldTradeType) message.findField(26);
    	if (fldType == null)
    		return;

    	// A result of 0 means the trade type is not summarized. For example, type 4 becomes 1
    	// (buy) and type 7 becomes 0 and is dropped.
    	int side = getAdjustedSide(fldType.getInteger(), message.getLong(87));
    	if (side == 0)
    		return;
    	// get the entry that matches the symbol and side of the trade
    	OETrackingSummaryEntry entry = getEntryFromSide(side, message);
    	if (entry == null)
    		return;
		// Only empty fields are filled, so values set when the entry was created are kept.
		if (entry.symbol == null) {
			entry.symbol = message.getSymbol();
		}
		if (entry.displaySymbol == null) {
			entry.displaySymbol = OEUtil.getPreferredSymbolDisplayString(entry.symbol, message);
		}

		fireTableDataChanged();
	}

	/**
	 * @param side the adjusted side of the trade
	 * @param message the trade message
	 * @return the existing entry for the message's symbol and side, or a newly added one
	 */
	private OETrackingSummaryEntry getEntryFromSide(int side, OEMessage message) {
		OETrackingSummaryEntry result = null;
		// The symbol match ignores case but the side must be equal, so buying and selling one
		// symbol gives two rows.
		String symbol = message.getString(19);
		for (OETrackingSummaryEntry entry : entries) {
			if ((symbol == null ? entry.symbol == null : symbol.equalsIgnoreCase(entry.symbol)) && entry.side == side) {
				result = entry;
				break;
			}
		}
		
		// create the new entry if needed
		if (result == null) {
			// New entries go at the end, so indexes of existing rows do not shift.
			result = new OETrackingSummaryEntry(side, message);
			entries.add(result);
		}
		return result;
	}

	/**
	 * @param tradeType the trade type of the message
	 * @param accountType the account type field of the message
	 * @return the summary side for the trade type, or 0 if it is not summarized
	 */
	private int getAdjustedSide(int tradeType, OEFieldLong accountType) {
		//TODO need to also consider the accountType here!
		switch (tradeType) {
		//Buy
		case 1:
		case 4:
			return 1;
		//Sell
		case 2:
		case 5:
			return 2;
		//Sell Short
		case 3:
		case 6:
			return 3;
		//Buy Cover
		case 99:
			return 99;
		// Any other trade type returns 0, which addTradeSummary treats as not summarized.
		default:
			return 0;
		}

	}

	/**
	 * store the information for an entry in the tracking view
	 */
	private static class OETrackingSummaryEntry implements NSymbolChangedListener {
		/**
		 * Holds an adjusted side code (1, 2, 3 or 99), the same codes the color and label switches
		 * test.
		 */
		private int side = 0;
		private String symbol = null;
		private String displaySymbol = null;

    	public OETrackingSummaryEntry(int inSide, OEMessage inMessage) {
    		side = inSide;
    		symbol = inMessage.getString(19);
			// The display symbol is taken from the message first. A symbol-change listener is
			// registered only when that gives null and a symbol is present.
			displaySymbol = OEUtil.getPreferredSymbolDisplayString(null, inMessage);
			if (displaySymbol == null && symbol != null) {
				String subscribeSymbol = UserData.getMasterUser().getPortfolio().getSubscribeString(symbol);
				SymbologyInfo symbologyInfo = new SymbologyInfo(subscribeSymbol);
				int exchangeID = getExchange(inMessage);
				// 0 means the message has no exchange field, so no exchange code is set.
				if (exchangeID != 0) {
					symbologyInfo.setExchangeCode(exchangeID);
				}
				// The display symbol is filled in later by symbolChanged.
				UserData.getMasterUser().getPortfolio().addSymbolChangedListener(symbologyInfo, this);
			}
		}

		/**
		 * Returns the exchange code
		 * 
		 * @return the exchange code for the message or 0
		 */
		private int getExchange(OEMessage message) {
			// Stays 0 when the field is absent.
			int exchange = 0;
			OEFieldLong field = (OEFieldLong) message.findField(29);
			if (field != null) {
				exchange = field.getInteger();
			}
			return exchange;
		}

		/**
		 * Sets the display symbol from the symbol data text
		 */
		void setDisplaySymbol(SymbolData sd) {
			if (sd != null) {
				displaySymbol = sd.getDisplaySymbolString(false);
			}
		}

		/**
		 * get the side represented by this summary
		 * 
		 * @return a string representation of the side
		 */
		public String getSide() {
			switch (side) {
			case 99:
				return OrderEntryStrings.COVERED_STRING;
			case 2:
				return OrderEntryStrings.SOLD_STRING;
			case 1:
				return OrderEntryStrings.BOUGHT_STRING;
			case 3:
				return OrderEntryStrings.SHORTED_STRING;
			default:
				return "None";
			}
		}

		/**
		 * Returns the type of change this listener is interested in receiving
		 * notification for.
		 */
		public int getChangeTypeMask() {
			// Must include bit 1, the bit symbolChanged tests before updating.
			return 1;
		}

		/**
		 * Called to notify the listener the the symbologyinfo has changed
		 * 
		 * @param symbologyInfo -
		 *            the symbolologyinfo the caller is interested in the
		 *            changes too
		 * @param event -
		 *            the changed event
		 */
		public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
			SymbolData symbolData = event.getSymbolData();
			if (symbolData != null) {
				// Only events with bit 1 set update the display symbol. After that update the
				// entry asks the portfolio to remove this listener.
				if ((event.getType() & 1) != 0) {
					setDisplaySymbol(symbolData);
					UserData.getMasterUser().getPortfolio().removeSymbolChangedListener(symbolData, this);
				}
			}
		}
	}

}
