/*
 * Combo box cell editor base that starts editing on a double click, can replace its items from a
 * string array, and records the table and cell of the current edit so subclasses can reach the row
 * behind it. The row lookup casts the table's model to OELogTableModel, so any other model makes
 * that lookup throw ClassCastException. The editor listens to its own combo's item changes; the
 * base response does nothing, and subclasses override it.
 */
package com.rentazo.fa.view.oe.editors;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.currencies.Currencies;
import com.rentazo.fa.view.oe.OELogTableModel;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;

public class ComboBoxTableCellEditor extends DefaultCellEditor implements ItemListener {
    /**
     * Static and shared by every instance of this editor and its subclasses.
     */
    protected static EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);

    protected String[] options;
    protected JComboBox comboBox;
    protected JTable table;
    protected Object value;
    protected boolean isSelected;
    protected int row;
    protected int column;

    public ComboBoxTableCellEditor() {
        super(new JComboBox());
        // Two clicks are needed to start editing, so a single click only selects the cell.
        setClickCountToStart(2);
        comboBox = (JComboBox) getComponent();
        comboBox.addItemListener(this);
        comboBox.setBorder(emptyBorder);
    }

    public ComboBoxTableCellEditor(JComboBox inComboBox) {
        super(inComboBox);
        setClickCountToStart(2);
        JComboBox comboBox = (JComboBox) getComponent();
        comboBox.addItemListener(this);
        comboBox.setBorder(emptyBorder);
    }

    public ComboBoxTableCellEditor(String[] options) {
        super(new JComboBox());
        setClickCountToStart(2);
        // Options are filled before the listener is added, so filling the box here does not reach
        // itemStateChanged.
        setOptions(options);
        JComboBox comboBox = (JComboBox) getComponent();
        comboBox.addItemListener(this);
        comboBox.setBorder(emptyBorder);
    }

    /**
     * Returns the combo's current selection, not the value passed when editing began, and null
     * when nothing is selected.
     */
    public Object getCellEditorValue() {
        JComboBox comboBox = (JComboBox) getComponent();
        return comboBox.getSelectedItem();
    }

    public String[] getOptions() {
        return options;
    }

    /**
     * A null array keeps the current items. A non-null one, even an empty one, clears them and
     * adds each string in order.
     */
    public void setOptions(String[] options) {
        this.options = options;

        if (options != null) {
            JComboBox comboBox = (JComboBox) getComponent();
            comboBox.removeAllItems();
            for (int i = 0; i < options.length; i++) {
                comboBox.addItem(options[i]);
            }
        }
    }

    /**
     * Records the cell so findRowAdaptor and subclasses can locate the row later.
     */
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        this.table = table;
        this.value = value;
        this.isSelected = isSelected;
        this.row = row;
        this.column = column;
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    public MessageTableRowAdaptor findRowAdaptor() {
        return findRowAdaptor(row);
    }

    /**
     * Null while no table has been recorded; otherwise whatever the model's getRow returns for
     * that index.
     */
    public MessageTableRowAdaptor findRowAdaptor(int row) {
        MessageTableRowAdaptor entry = null;

        if (table != null) {
            OELogTableModel tableModel = (OELogTableModel) table.getModel();

            entry = tableModel.getRow(row);
        }

        return entry;
    }

    public void itemStateChanged(ItemEvent e) {
        // Nothing to do
    }

    /**
     * Null when there is no symbol data; otherwise the currency text from Currencies, using the
     * given defaultToNone flag.
     */
    protected String getDefaultCurrencyString(SymbolData symbolData, boolean defaultToNone) {
        if (symbolData != null) {

            return Currencies.getCurrencyString(symbolData, defaultToNone);
        }

        return null;
    }
}
