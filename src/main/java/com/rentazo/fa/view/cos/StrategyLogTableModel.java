/*
 * Table model listing one strategy's audit entries as time, order ID and description. init keeps
 * the entries from COSModel whose strategy key matches the strategy, then sorts them by sequence
 * number. A null or deleted strategy gives an empty table. init fires no change event, so a caller
 * reusing the model must tell the table itself.
 */
package com.rentazo.fa.view.cos;

import com.rentazo.fa.data.cos.COSModel;
import com.rentazo.fa.data.cos.COStrategy;
import com.rentazo.fa.data.cos.COStrategyAuditEntry;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.table.AbstractTableModel;

class StrategyLogTableModel extends AbstractTableModel {
	/**
	 * Medium date with short time, applied to each entry's timestamp in column 0.
	 */
	DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
	                                               DateFormat.SHORT);
/**
 * Rebuilt as a new list by every init; row indexes point into it.
 */
public
	List<COStrategyAuditEntry> array;

	protected String[] columnNames =
	        {"Time", "Order ID", "Description"};

	/**
	 * Parallel to columnNames: index i is the width for column i.
	 */
	protected int[] preferredWidths = {120, 70, 500};

	public StrategyLogTableModel() {
		init(null);
	}

	public void init(COStrategy s) {
		array = new ArrayList<COStrategyAuditEntry>();

		if (s != null &&
		    !s.getStatusCode().equals(COStrategy.State.DELETED)) {
			Iterator i = COSModel.getAuditEntriesIterator();
			while (i.hasNext()) {
				COStrategyAuditEntry entry = (COStrategyAuditEntry) i.next();
				if (entry.getStrategyKey().equals(s.getKey())) {
					array.add(entry);
				}
			}
		}

		// Order entries by sequence number
		if (array.size() > 0) {
			// Copied to an array so Arrays.sort can order it.
			COStrategyAuditEntry[] objectArray = array
			                                             .toArray(new COStrategyAuditEntry[0]);
			Arrays.sort(objectArray, new Comparator<COStrategyAuditEntry>() {
				public int compare(COStrategyAuditEntry a,
				                   COStrategyAuditEntry b) {
					// Compares by sign: sequence numbers 5 and 9 give -4, so 5 sorts first.
					long diff = a.getSequenceNumber() - b.getSequenceNumber();
					if (diff == 0) { return 0; }
					if (diff < 0) {
						return -1;
					}
					return 1;
				}

			});
			// Refilled in sorted order so row 0 has the lowest sequence number.
			array = new ArrayList<COStrategyAuditEntry>();
			for (int i = 0; i < objectArray.length; i++) {
				array.add(objectArray[i]);
			}
		}
	}

	public String getColumnName(int col) {
		return columnNames[col];
	}

	public Class getColumnClass(int col) {
		return String.class;
	}

	/**
	 * Not part of TableModel; callers use it to size column col, using the same indexes as
	 * columnNames.
	 */
	public int getPreferredColumnWidth(int col) {
		return preferredWidths[col];
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	public int getRowCount() {
		if (array == null) { return 0; }
		return array.size();

	}

	/**
	 * Column 0 formats the entry's millisecond timestamp; any column past 2 gives null.
	 */
	public Object getValueAt(int rowNum, int colNum) {
		COStrategyAuditEntry row = array.get(rowNum);

		switch (colNum) {
		case 0: return df.format(new Date(row.getTimestamp()));
		case 1: return row.getOrderID();
		case 2: return row.getDescription();
		}
		return null;
	}
}
