/*
 * Holds the BasketHTBRow entries shown in the hard-to-borrow table and exposes each row's symbol,
 * short locate and approval code as three columns. The symbol is read-only. Short-locate and
 * approval edits are written straight back into the row object and announced with a cell update.
 * Rows are only ever appended or cleared, and sort reorders the list in place using the displayed
 * values.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.oe.basket.BasketHTBRow;
import com.rentazo.util.Util;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model to represent a list of hard to borrows
 *
 */
public class NBasketNeoHTBTableModel extends AbstractTableModel {

    /**
     * Headers come from NBasketFrame's string bundle and are loaded once, when the class is
     * initialised.
     */
    static final String SYMBOL_COLUMN_NAME = NBasketFrame.theStringBundle.getString("BHTBTM_SymbolColumn");
    static final String SHORT_LOCATE_COLUMN_NAME = NBasketFrame.theStringBundle.getString("BHTBTM_ShortLocateColumn");
    static final String APPROVAL_COLUMN_NAME = NBasketFrame.theStringBundle.getString("BHTBTM_ApprovalColumn");

    static final int SYMBOL_COLUMN_INDEX = 0;
    static final int SHORT_LOCATE_COLUMN_INDEX = 1;
    static final int APPROVAL_COLUMN_INDEX = 2;
    private static final int NUM_COLS = 3;

    private Vector<BasketHTBRow> rows;
    
    public NBasketNeoHTBTableModel() {
        rows = new Vector<BasketHTBRow>();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    @Override
    public int getColumnCount() {
        return NUM_COLS;
    }
    
    /**
     * Returns null instead of throwing for an index outside 0 to rowCount-1, so callers can pass
     * any selection index, including -1.
     */
    public BasketHTBRow getHTBRow(int index) {
    	if ((index >= 0) && (index < getRowCount()))
    		return rows.get(index);
    	return null;
    }
    
    @Override
    public String getColumnName(int col) {
        switch (col) {
        case SYMBOL_COLUMN_INDEX:
            return SYMBOL_COLUMN_NAME;
        case SHORT_LOCATE_COLUMN_INDEX:
            return SHORT_LOCATE_COLUMN_NAME;
        case APPROVAL_COLUMN_INDEX:
            return APPROVAL_COLUMN_NAME;
        default:
            throw new java.lang.NullPointerException("Unhandled column: " + col);
        }
    }

    @Override
    public boolean isCellEditable(int row, int col) {
        // Column 0 (symbol) is read-only. Columns 1 and 2 accept edits.
        return col >= SHORT_LOCATE_COLUMN_INDEX;
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {

        BasketHTBRow row = rows.get(rowIndex);

        // A null value, such as an empty combo choice, is stored as an empty string, so the row
        // never receives null.
        String value = aValue == null ? "" : aValue.toString();

        switch (columnIndex) {
        case SHORT_LOCATE_COLUMN_INDEX:
            row.setShortLocate(value);
            break;

        case APPROVAL_COLUMN_INDEX:
            row.setApprovalCode(value);
            break;
        }

        // Fired for every column, including the symbol column, which the switch leaves unchanged.
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {

        BasketHTBRow row = rows.get(rowIndex);

        switch (columnIndex) {
        case SYMBOL_COLUMN_INDEX:
            return row.getSymbol();

        case SHORT_LOCATE_COLUMN_INDEX:
            return row.getShortLocate();

        case APPROVAL_COLUMN_INDEX:
            return row.getApprovalCode();
        }

        return null;
    }

    public void addRow(BasketHTBRow row) {
        rows.add(row);
        fireTableDataChanged();
    }

    public void clear() {
        rows.clear();
        fireTableDataChanged();
    }
    
    public void sort(int column, boolean isAscending) {
        // Holds the vector's lock while reading, sorting and rewriting, so the new order replaces
        // the old in one step.
        synchronized (rows) {
            int[] indices = new int[getRowCount()];
            Comparable[] values = new Comparable[getRowCount()];
            for (int i = 0; i < getRowCount(); ++i) {
                indices[i] = i;
                // Every value must be Comparable, because the values are cast as they come from
                // the row getters.
                values[i] = (Comparable) getValueAt(i, column);
            }
            // Afterwards, indices lists row positions in sorted order. The descending branch reads
            // it from the end.
            Util.shuttlesort(indices, values);
            Vector<BasketHTBRow> newSortedItems = new Vector<BasketHTBRow>(getRowCount());
            if (isAscending)
                for (int i = 0; i < indices.length; ++i) {
                    newSortedItems.add(rows.get(indices[i]));
                }
            else
                for (int i = indices.length-1; i >= 0; --i)  {
                    newSortedItems.add(rows.get(indices[i]));
                }
            // The vector is cleared and refilled rather than reassigned, so the locked object
            // remains the field's value.
            rows.clear();
            rows.addAll(newSortedItems);
            fireTableDataChanged();
        }
    }
}
