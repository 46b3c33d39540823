package com.rentazo.fa.view.oe.editors;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.view.SizeIncrementTableCellEditor;
import com.rentazo.fa.view.oe.OELogTableModel;

import java.awt.Component;

import javax.swing.JTable;

/**
 * Size editor that keeps the coordinates of the edited cell, so that on stop it can write the new
 * size straight into the row's message.
 */
public class OESizeIncrementTableCellEditor extends SizeIncrementTableCellEditor {
    /** The cell table. */
    protected JTable table;

    /** The cell value. */
    protected Object value;

    /** True when the cell is selected. */
    protected boolean isSelected;

    /** The row the cell is displayed in. */
    protected int row;

    /** The column the cell is displayed in. */
    protected int column;

    /**
     * Get the cell editing component.
     *
     * @param table      the JTable.
     * @param value      the data object in the cell.
     * @param isSelected true when cell is selected.
     * @param row        the row the cell is in.
     * @param column     the column the cell is in.
     * @return the cell editing component.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // save the input variables
        this.table = table;
        // These are saved before delegating, because stopCellEditing later uses table and row to
        // find the row adaptor.
        this.value = value;
        this.isSelected = isSelected;
        this.row = row;
        this.column = column;

        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    /**
     * Stop the cell editing component.
     *
     * @return true if the edit worked.
     */
    public boolean stopCellEditing() {
        // The field is written before super.stopCellEditing, so the row already holds the new size
        // when listeners are told. If there is no row or no value, nothing is written, but editing
        // still stops.
        MessageTableRowAdaptor entry = findRowAdaptor();

        if (entry != null) {
            // getCellEditorValue must return an Integer or null here, or the cast throws.
            Integer value = (Integer) getCellEditorValue();

            if (value != null) {
                entry.replaceField(new OEFieldLong(22, value.intValue()));
            }
        }

        return super.stopCellEditing();
    }

    /**
     * Find the row adaptor class that contains the current cell.
     *
     * @return the row adaptor class that contains the current cell.
     */
    public MessageTableRowAdaptor findRowAdaptor() {
        return findRowAdaptor(row);
    }

    /**
     * Find the row adaptor class that contains the current cell.
     *
     * @param row the row the cell is in.
     * @return the row adaptor class that contains the current cell.
     */
    public MessageTableRowAdaptor findRowAdaptor(int row) {
        MessageTableRowAdaptor entry = null;

        // Returns null until an edit has started. The model must be an OELogTableModel, or the
        // cast throws.
        if (table != null) {
            OELogTableModel tableModel = (OELogTableModel) table.getModel();
            entry = tableModel.getRow(row);
        }

        return entry;
    }
}
