/*
 * Backs a two-column table with a Vector of BasketHTBRow objects: column 0 reads the row's symbol,
 * and column 1 reads and writes its short locate. addRow appends rows, clear removes them all and
 * sort reorders them in place, each firing a full data-changed event.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketHTBRow;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class BasketSacHTBTableModel extends AbstractTableModel {
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected static final String SYMBOL_COLUMN_NAME = theStringBundle.getString("BHTBTM_SymbolColumn");
    protected static final String SHORT_LOCATE_COLUMN_NAME = theStringBundle.getString("BHTBTM_ShortLocateColumn");

    protected static final int SYMBOL_COLUMN_INDEX = 0;
    protected static final int SHORT_LOCATE_COLUMN_INDEX = 1;

    protected static final int NUM_COLS = 2;
    protected Vector<BasketHTBRow> rows = new Vector<BasketHTBRow>();

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return NUM_COLS;
    }

    /**
     * Out-of-range indexes return null here, whereas getValueAt and setValueAt index the Vector
     * directly and throw ArrayIndexOutOfBoundsException.
     */
    public BasketHTBRow getHTBRow(int row) {
        if ((row < 0) || (row >= getRowCount()))
            return null;
        else
            return rows.get(row);
    }

    public String getColumnName(int column) {
        switch (column) {
            case SYMBOL_COLUMN_INDEX: {
                return SYMBOL_COLUMN_NAME;
            }
            case SHORT_LOCATE_COLUMN_INDEX: {
                return SHORT_LOCATE_COLUMN_NAME;
            }
            // Any index other than 0 or 1 throws NullPointerException carrying the column number.
            default: {
                throw new NullPointerException("Unhandled column: " + column);
            }
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return (columnIndex == SHORT_LOCATE_COLUMN_INDEX);
    }

    /**
     * columnIndex only picks which cell is reported as changed; the value is always stored as the
     * short locate, and isCellEditable keeps the table from editing column 0. A null value throws
     * NullPointerException from toString.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        BasketHTBRow row = rows.get(rowIndex);
        row.setShortLocate(aValue.toString());
        fireTableCellUpdated(rowIndex, columnIndex);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        BasketHTBRow row = rows.get(rowIndex);
        switch (columnIndex) {
            case SYMBOL_COLUMN_INDEX: {
                return row.getSymbol();
            }
            case SHORT_LOCATE_COLUMN_INDEX: {
                return row.getShortLocate();
            }
        }
        // Columns other than 0 and 1 read as null.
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

    //Sort elements, ascending or descending.
    public void sort(int columnIndex, boolean ascending) {
        // Locks the Vector's own monitor, the same one its synchronized methods use, so other
        // Vector access waits until the rows are replaced.
        synchronized (rows) {
            int[] indices = new int[getRowCount()];
            Comparable[] sortables = new Comparable[getRowCount()];
            for (int row = 0; row < getRowCount(); row++) {
                indices[row] = row;
                sortables[row] = (Comparable) getValueAt(row, columnIndex);
            }
            Util.shuttlesort(indices, sortables);
            Vector<BasketHTBRow> newSortedItems = new Vector<BasketHTBRow>(getRowCount());
            // After shuttlesort, indices is read as row numbers in ascending key order. Example:
            // symbols C, A, B give indices 1, 2, 0, so ascending yields A, B, C and descending
            // walks back to C, B, A.
            if (ascending)
                for (int i = 0; i < indices.length; ++i)
                    newSortedItems.add(rows.get(indices[i]));
            else
                for (int i = indices.length - 1; i >= 0; --i)
                    newSortedItems.add(rows.get(indices[i]));
            // Clearing and refilling the same Vector, instead of assigning a new one, keeps the
            // rows field pointing at the object locked above.
            rows.clear();
            rows.addAll(newSortedItems);
            fireTableDataChanged();
        }
    }
}
