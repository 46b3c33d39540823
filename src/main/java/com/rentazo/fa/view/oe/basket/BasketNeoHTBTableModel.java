/*
 * Exposes a list of BasketHTBRow objects as a three-column Swing table: symbol is read-only, while
 * short locate and approval code can be edited. Reads and writes go straight to the row objects,
 * so an edit in the table changes the same BasketHTBRow that was passed to addRow. Every change
 * fires a table event: addRow, clear, setValueAt and sort all notify listeners. sort rebuilds the
 * row order while holding the Vector's lock.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketHTBRow;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.Util;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * TableModel for the basket HTB dialogue.
 *
 */

public class BasketNeoHTBTableModel extends AbstractTableModel {

    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    /**
     * These bundle names are both the headers and the identifiers the dialog uses to look columns
     * up by name.
     */
    protected final static String SYMBOL_COLUMN_NAME = theStringBundle.getString("BHTBTM_SymbolColumn");
    protected final static String SHORT_LOCATE_COLUMN_NAME = theStringBundle.getString("BHTBTM_ShortLocateColumn");
    protected final static String APPROVAL_COLUMN_NAME = theStringBundle.getString("BHTBTM_ApprovalColumn");

    /**
     * The indices must stay in step with the switch statements below and with NUM_COLS.
     */
    protected final static int SYMBOL_COLUMN_INDEX = 0;
    protected final static int SHORT_LOCATE_COLUMN_INDEX = 1;
    protected final static int APPROVAL_COLUMN_INDEX = 2;
    protected final static int NUM_COLS = 3;

    protected Vector<BasketHTBRow> rows = new Vector<BasketHTBRow>();

    public BasketNeoHTBTableModel() {
        super();
    }

    public int getRowCount() {
        return rows.size();
    }

    public int getColumnCount() {
        return NUM_COLS;
    }

    /**
     * Returns null instead of throwing for an index outside 0 to rowCount-1.
     */
    public BasketHTBRow getHTBRow(int row) {
        if(row >= 0 && row < getRowCount()) {
            return rows.get(row);
        }
        return  null;
    }

    public String getColumnName(int column) {
        switch (column) {
            case SYMBOL_COLUMN_INDEX: return SYMBOL_COLUMN_NAME;
            case SHORT_LOCATE_COLUMN_INDEX: return SHORT_LOCATE_COLUMN_NAME;
            case APPROVAL_COLUMN_INDEX: return APPROVAL_COLUMN_NAME;
            // Any index outside 0 to 2 throws rather than returning a name.
            default: throw new NullPointerException("Unhandled column: " + column);
        }
    }

    public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Every column from index 1 up can be edited, which leaves only the symbol column
        // read-only.
        return (columnIndex >= SHORT_LOCATE_COLUMN_INDEX);
    }

    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        BasketHTBRow row = rows.get(rowIndex);
        // A null value is stored as an empty string. The symbol column matches no case, so its row
        // is left unchanged, but a cell-updated event is still fired.
        String value = (aValue == null) ? "" : aValue.toString();
        switch (columnIndex) {
            case SHORT_LOCATE_COLUMN_INDEX: row.setShortLocate(value);
                break;
            case APPROVAL_COLUMN_INDEX: row.setApprovalCode(value);
                break;
        }

        fireTableCellUpdated(rowIndex, columnIndex);
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        BasketHTBRow row = rows.get(rowIndex);
        switch (columnIndex) {
            case SYMBOL_COLUMN_INDEX: return row.getSymbol();
            case SHORT_LOCATE_COLUMN_INDEX: return row.getShortLocate();
            case APPROVAL_COLUMN_INDEX: return row.getApprovalCode();
            default: return null;
        }
    }

    public void addRow(BasketHTBRow row) {
        rows.add(row);
        // Fires a whole-table change on each add, so loading n rows fires n events.
        fireTableDataChanged();
    }

    /**
     * Clear all the rows
     */
    public void clear() {
            rows.clear();
            fireTableDataChanged();
    }

    public void sort(int columnIndex, boolean ascending) {
        // Holding the Vector's lock keeps its synchronized methods, when called from other
        // threads, waiting until the rows have been rebuilt.
        synchronized(rows) {
            int[] indices = new int[getRowCount()];
            Comparable[] sortables = new Comparable[getRowCount()];
            for (int row = 0; row < getRowCount(); row++) {
                indices[row] = row;

                // Each value is cast to Comparable, so the getter behind the chosen column must
                // return a Comparable or the cast throws ClassCastException.
                sortables[row] = (Comparable) getValueAt(row, columnIndex);
            }

            // After shuttlesort, indices is read front to back for ascending order and back to
            // front for descending. For example, sorted indices [2,0,1] give rows 2,0,1 ascending
            // or 1,0,2 descending.
            Util.shuttlesort(indices, sortables);

            Vector<BasketHTBRow> newSortedItems = new Vector<BasketHTBRow>(getRowCount());

            if (ascending) {
                for (int i = 0; i < indices.length; i++) {
                    newSortedItems.add(rows.get(indices[i]));
                }
            }
            else {
                for (int i = indices.length-1; i >= 0; i--) {
                    newSortedItems.add(rows.get(indices[i]));
                }
            }
            rows.clear();
            rows.addAll(newSortedItems);
            fireTableDataChanged();
        }
    }

}
