package com.rentazo.fa.view.common.ui.xtable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.table.AbstractTableModel;

/**
 * Table model of an XTable: a fixed set of XTableColumns and a list of rows, each of which
 * gives and takes its own cell values by column. Rows are also found by their row id.
 */
public class XTableModel<T extends XTableRow> extends AbstractTableModel {
    protected XTableColumn[] columns;
    private final List<T> rows = new ArrayList<>();

    public XTableModel(XTableColumn[] columns) {
        this.columns = columns;
        for (int i = 0; i < columns.length; i++)
            columns[i].setColIndex(i);
    }

    public XTableColumn[] getColumns() {
        return columns;
    }

    /**
     * The column of that name, or null.
     */
    public XTableColumn getColumn(String name) {
        for (XTableColumn column : columns) {
            if (column.isNamed(name))
                return column;
        }
        return null;
    }

    @Override
    public int getColumnCount() {
        return columns.length;
    }

    @Override
    public String getColumnName(int column) {
        return columns[column].getDisplayName();
    }

    @Override
    public int getRowCount() {
        return rows.size();
    }

    /**
     * The rows, in model order; the list itself, not a copy.
     */
    public List<T> getRows() {
        return rows;
    }

    public T getRow(int row) {
        return rows.get(row);
    }

    public boolean isInBounds(int row, int column) {
        return row >= 0 && row < rows.size() && column >= 0 && column < columns.length;
    }

    @Override
    public Object getValueAt(int row, int column) {
        XTableColumn col = columns[column];
        if (col.getFixedValue() != null)
            return col.getFixedValue();
        return rows.get(row).getValueAt(col);
    }

    /**
     * A column that uses type-ahead first completes the value from the cell's popup help.
     */
    @Override
    public void setValueAt(Object value, int row, int column) {
        XTableColumn col = columns[column];
        XTable table = col.getTable();
        if (col.isUseTypeAhead() && table != null && value != null) {
            int viewRow = table.convertRowIndexToView(row);
            int viewColumn = table.convertColumnIndexToView(column);
            if (viewRow >= 0 && viewColumn >= 0)
                value = table.getTypeAheadValue(value, viewRow, viewColumn, false, false);
        }
        rows.get(row).setValueAt(value, col);
        fireTableCellUpdated(row, column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return rows.get(row).isCellEditable(columns[column]);
    }

    public void addRow(T row) {
        addRow(row, true);
    }

    /**
     * Adds row at the end; with fire false no insert event is sent, for callers that fire one
     * event after a batch.
     */
    public void addRow(T row, boolean fire) {
        rows.add(row);
        int index = rows.size() - 1;
        row.setRowIndex(index);
        if (fire)
            fireTableRowsInserted(index, index);
    }

    public void insertRow(int index, T row) {
        rows.add(index, row);
        renumber(index);
        fireTableRowsInserted(index, index);
    }

    /**
     * Puts row in place of the row with that id; adds it when there is none.
     */
    public void replaceRow(Object rowId, T row) {
        int index = getRowIndexById(rowId);
        if (index < 0) {
            addRow(row);
            return;
        }
        T old = rows.set(index, row);
        row.setRowIndex(index);
        if (old != row)
            old.dispose();
        fireTableRowsUpdated(index, index);
    }

    /**
     * @return the model index the row had, or -1 when it is not in the model
     */
    public int deleteRow(T row) {
        int index = rows.indexOf(row);
        if (index >= 0)
            deleteRow(index);
        return index;
    }

    public void deleteRowById(Object rowId) {
        int index = getRowIndexById(rowId);
        if (index >= 0)
            deleteRow(index);
    }

    /**
     * Removes the row at that model index.
     */
    public void deleteRow(int index) {
        T row = rows.remove(index);
        row.dispose();
        renumber(index);
        fireTableRowsDeleted(index, index);
    }

    public void deleteAll() {
        if (rows.isEmpty())
            return;
        int last = rows.size() - 1;
        for (T row : rows)
            row.dispose();
        rows.clear();
        fireTableRowsDeleted(0, last);
    }

    public boolean contains(Object rowId) {
        return getRowIndexById(rowId) >= 0;
    }

    public T getRowById(Object rowId) {
        int index = getRowIndexById(rowId);
        return index < 0 ? null : rows.get(index);
    }

    /**
     * The model index of the row with that id, or -1.
     */
    public int getRowIndexById(Object rowId) {
        for (int i = 0; i < rows.size(); i++) {
            if (Objects.equals(rows.get(i).getRowId(), rowId))
                return i;
        }
        return -1;
    }

    /**
     * Releases what the rows hold (their subscriptions); the rows stay in the model.
     */
    public void dispose() {
        for (T row : rows)
            row.dispose();
    }

    private void renumber(int from) {
        for (int i = from; i < rows.size(); i++)
            rows.get(i).setRowIndex(i);
    }
}
