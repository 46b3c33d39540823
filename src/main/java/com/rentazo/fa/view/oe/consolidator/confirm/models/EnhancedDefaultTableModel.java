package com.rentazo.fa.view.oe.consolidator.confirm.models;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * Table model of the confirm panel that knows the tables showing it. Selection listeners added
 * here are attached to the selection model of every such table, including tables registered
 * later, so one listener hears the selection of the model wherever it is shown.
 */
public class EnhancedDefaultTableModel extends DefaultTableModel {
    private final List<JTable> tables = new ArrayList<JTable>();
    private final List<ListSelectionListener> selectionListeners = new ArrayList<ListSelectionListener>();

    public EnhancedDefaultTableModel() {
        super();
    }

    public EnhancedDefaultTableModel(Object[] columnNames, int rowCount) {
        super(columnNames, rowCount);
    }

    /**
     * Registers a table that shows this model; the selection listeners are attached to it.
     */
    public void addTable(JTable table) {
        if (table != null && !tables.contains(table)) {
            tables.add(table);
            for (ListSelectionListener listener : selectionListeners) {
                table.getSelectionModel().addListSelectionListener(listener);
            }
        }
    }

    /**
     * Unregisters a table and detaches the selection listeners from it.
     */
    public void removeTable(JTable table) {
        if (table != null && tables.remove(table)) {
            for (ListSelectionListener listener : selectionListeners) {
                table.getSelectionModel().removeListSelectionListener(listener);
            }
        }
    }

    /**
     * Returns the tables showing this model, in the order they were registered.
     */
    public List<JTable> getTables() {
        return new ArrayList<JTable>(tables);
    }

    /**
     * Returns the first table showing this model, or null when there is none.
     */
    public JTable getTable() {
        return tables.isEmpty() ? null : tables.get(0);
    }

    public void addListSelectionListener(ListSelectionListener listener) {
        if (listener != null && !selectionListeners.contains(listener)) {
            selectionListeners.add(listener);
            for (JTable table : tables) {
                table.getSelectionModel().addListSelectionListener(listener);
            }
        }
    }

    public void removeListSelectionListener(ListSelectionListener listener) {
        if (listener != null && selectionListeners.remove(listener)) {
            for (JTable table : tables) {
                table.getSelectionModel().removeListSelectionListener(listener);
            }
        }
    }

    /**
     * Writes the values into one row, starting at the first column, without firing events. The
     * callers decide when the change is announced.
     */
    @SuppressWarnings("unchecked")
    protected void putRowValues(int row, int firstColumn, Object... values) {
        List<Object> rowData = (List<Object>) dataVector.get(row);
        for (int i = 0; i < values.length; i++) {
            rowData.set(firstColumn + i, values[i]);
        }
    }

    /**
     * Detaches the selection listeners from every table and forgets the tables.
     */
    public void cleanup() {
        for (JTable table : new ArrayList<JTable>(tables)) {
            removeTable(table);
        }
        selectionListeners.clear();
    }
}
