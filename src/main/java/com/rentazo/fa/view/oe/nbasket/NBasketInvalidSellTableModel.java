/*
 * Supplies a Swing table with one row per InvalidSellOrder, showing symbol, position, a quantity
 * whose header depends on the side, a continue-button label and an info message. Call setSide
 * before the table reads headers or positions, because both the quantity title and the sign of
 * each position shown depend on it. addRow and clear change the row list and fire a full
 * data-changed event. sort reorders that same list in place from the values getValueAt reports, so
 * the rows themselves end up in display order.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.CompanyBrand;
import com.rentazo.fa.data.oe.basket.InvalidSellOrder;
import com.rentazo.util.Util;

/**
 * Table model to represent invalid sell orders, etc..
 */
public class NBasketInvalidSellTableModel extends javax.swing.table.AbstractTableModel {

	private static final long serialVersionUID = 1L;

	public static final String SYMBOL_COLUMN_NAME 				= "Symbol";
	public static final String POSITION_COLUMN_NAME 				= "Position";
	public static final String QUANTITY_COLUMN_NAME_SHORT 		= "Total SELL Quantity";
	public static final String QUANTITY_COLUMN_NAME_COVER 		= "Total BUY Quantity";
	public static final String QUANTITY_COLUMN_NAME_SELL 		= "Total SSHORT Quantity";
	public static final String QUANTITY_COLUMN_NAME_BUY 		= "Total BCOVER Quantity";
	public static final String CONTINUE_COLUMN_NAME 			= "Continue";
	public static final String INFO_COLUMN_NAME 				= "Info";

	public static final int SYMBOL_COLUMN_INDEX = 0;
	public static final int POSITION_COLUMN_INDEX = 1;
	public static final int QUANTITY_COLUMN_INDEX = 2;
	public static final int CONTINUE_COLUMN_INDEX = 3;
	public static final int INFO_COLUMN_INDEX = 4;
	public static final int NUM_COLS = 5;

	/**
	 * Header for the quantity column. setSide leaves it unchanged for any side other than 1, 2, 3
	 * or 99, so it keeps its last value.
	 */
	private String quanityTitle = QUANTITY_COLUMN_NAME_SHORT;
	/**
	 * Read by getValueAt to decide whether positions are negated. The default of 0 falls outside
	 * sides 2 and 3, so positions are negated until setSide says otherwise.
	 */
	private int side = 0;
	
	private java.util.Vector<InvalidSellOrder> rows;

	public NBasketInvalidSellTableModel() {
		rows = new java.util.Vector<InvalidSellOrder>();
	}

	public int getSide() {
		return side;
	}

	public void setSide(int side) {
		this.side = side;
		if (side == 2)
			quanityTitle = QUANTITY_COLUMN_NAME_SHORT;
		else if (side == 1)
			quanityTitle = QUANTITY_COLUMN_NAME_COVER;
		else if (side == 3)
			quanityTitle = QUANTITY_COLUMN_NAME_SELL;
		else if (side == 99)
			quanityTitle = QUANTITY_COLUMN_NAME_BUY;
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		// When CompanyBrand.isSAC() is true, only symbol, position and quantity are exposed, so
		// the Continue and Info columns are never requested.
		return CompanyBrand.isSAC() ? 3 : 5;
	}

	@Override
	public String getColumnName(int col) {
		switch (col) {
			case SYMBOL_COLUMN_INDEX:
				return SYMBOL_COLUMN_NAME;
			case POSITION_COLUMN_INDEX:
				return POSITION_COLUMN_NAME;
			case QUANTITY_COLUMN_INDEX:
				return quanityTitle;
			case CONTINUE_COLUMN_INDEX:
				return CONTINUE_COLUMN_NAME;
			case INFO_COLUMN_INDEX:
				return INFO_COLUMN_NAME;
			default:
				throw new java.lang.NullPointerException(
						"Unhandled column: " + col);
		}
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		InvalidSellOrder row = rows.get(rowIndex);

		switch (columnIndex) {
			case SYMBOL_COLUMN_INDEX:
				return row.getSymbol();
			case POSITION_COLUMN_INDEX:
				long position = row.getPosition();
				// A position of -1 shows as the text "Unknown" whatever the side, so this column
				// can hold either a Long or a String.
				if (position == -1) {
					return "Unknown";
				}
				// sides 2 and 3 show the position as is, all others negated
				if (side == 2 || side == 3) {
					return row.getPosition();
				}
				// For example, position 500 on side 1 displays as -500, while on side 2 it stays
				// 500.
				return -(row.getPosition());
			case QUANTITY_COLUMN_INDEX:
				return row.getQuantity();
			case CONTINUE_COLUMN_INDEX:
				return row.getButtonText();
			case INFO_COLUMN_INDEX:
				String str = "";
				// A security missing from the portfolio takes precedence over a reversed position.
				// If neither holds, the cell is an empty string.
				if (row.isSecurityNotInPortfolio()) {
					str = "This security is currently not in your portfolio";
				} else if (row.isReversePosition()) {
					str = "This will reverse your position";
				}
				return str;
			default:
				return null;
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		InvalidSellOrder row = rows.get(rowIndex);
		switch (columnIndex) {
			case CONTINUE_COLUMN_INDEX:
				// Only a String written to the Continue column is stored. Any other column or
				// value type is ignored, and no change event is fired either way.
				if (aValue instanceof String)
					row.setButtonText((String) aValue);
				break;
			default:
		}
	}

	public void addRow(InvalidSellOrder row) {
		// Orders with a quantity of zero or less are dropped without firing any event.
		if (row.getQuantity() > 0) {
			rows.add(row);
			fireTableDataChanged();
		}
	}

	public void clear() {
		rows.clear();
		fireTableDataChanged();
	}

	public void sort(int columnIndex, boolean isAscending) {
		// Holds the vector's lock across reading, sorting and rewriting, so other Vector calls
		// wait until the new order is complete.
		synchronized (rows) {
			int[] indices = new int[getRowCount()];
			Comparable[] values = new Comparable[getRowCount()];
			for (int i = 0; i < getRowCount(); i++) {
				indices[i] = i;
				Object value = getValueAt(i, columnIndex);
				// The "Unknown" string cannot be compared with Long values, so it becomes
				// Long.MIN_VALUE. Such rows then sort first when ascending and last when
				// descending.
				if (columnIndex == POSITION_COLUMN_INDEX && !(value instanceof Long)) {
					value = Long.MIN_VALUE;
				}
				values[i] = (Comparable) value;
			}

			// After this call, the loops below read indices as row positions ordered from the
			// smallest value upward.
			Util.shuttlesort(indices, values);

			java.util.Vector<InvalidSellOrder> newSortedItems = new java.util.Vector<InvalidSellOrder>(
					getRowCount());

			if (isAscending) {
				for (int i = 0; i < indices.length; i++) {
					newSortedItems.add(rows.get(indices[i]));
				}
			} else {
				for (int i = indices.length - 1; i >= 0; i--) {
					newSortedItems.add(rows.get(indices[i]));
				}
			}

			// The vector is cleared and refilled rather than replaced, so the field keeps the same
			// object the lock is held on.
			rows.clear();
			rows.addAll(newSortedItems);

			fireTableDataChanged();
		}
	}
}
