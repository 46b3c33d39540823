package com.rentazo.fa.view.oe.editors;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.view.NumberField;
import com.rentazo.fa.view.oe.OELogTableModel;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

/**
 * Price cell editor backed by a NumberField. On stop, it writes the entered price into the row's
 * message.
 */
public class PriceTableCellEditor extends DefaultCellEditor {
    /** An empty border to use with zero thickness lines */
    protected static EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);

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

    /** Price editor that starts editing on a double click. */
    public PriceTableCellEditor() {
        super(new NumberField());
        setClickCountToStart(2);

        JComponent comp = (JComponent) getComponent();
        // The shared empty border lets the field fill the cell with no inset lines. One instance
        // serves all editors because it draws nothing.
        comp.setBorder(emptyBorder);
    }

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
        // These are saved before delegating, because stopCellEditing uses table and row to find
        // the row adaptor.
        this.value = value;
        this.isSelected = isSelected;
        this.row = row;
        this.column = column;

        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    /**
     * Get the value of the cell editing component.  This method is called when the edit is completed.
     * It must return the new value to be stored in the cell.
     *
     * @return the new value to be stored in the cell.
     */
    public Object getCellEditorValue() {
        NumberField numberField = (NumberField) getComponent();

        double value = numberField.getDouble();

        // The double is boxed to a Double, so this never returns null.
        return value;
    }

    /**
     * Stop the cell editing component.
     *
     * @return true if the edit worked.
     */
    public boolean stopCellEditing() {
        // The price field is replaced before super.stopCellEditing, so the row holds the new price
        // before listeners are told. If there is no row, nothing is written, but editing still
        // stops.
        MessageTableRowAdaptor entry = findRowAdaptor();

        if (entry != null) {
            Double value = (Double) getCellEditorValue();

            if (value != null) {
                entry.replaceField(new OEFieldPrice(61, value.doubleValue()));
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
