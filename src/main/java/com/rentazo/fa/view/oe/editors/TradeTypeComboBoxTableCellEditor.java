/*
 * Lets a table cell's trade type be edited with a combo box. Each time editing starts, the cell's
 * table, value and position are stored, the combo box is refilled with two trade-type choices, and
 * the row's current trade type is preselected. When the selection changes, the chosen text is
 * mapped back to a trade-type ID and written into the row as a new field.
 */
package com.rentazo.fa.view.oe.editors;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldTradeType;

import java.awt.Component;
import java.awt.event.ItemEvent;

import javax.swing.JComboBox;
import javax.swing.JTable;

/**
 * Uses the combo box, table, value and position fields it inherits from ComboBoxTableCellEditor.
 */
public class TradeTypeComboBoxTableCellEditor extends ComboBoxTableCellEditor {

    protected static final String EMPTY_STRING = "";
    protected String[] brokerStrategies;

    public TradeTypeComboBoxTableCellEditor() {
        super();
    }

    @Override
    public Component getTableCellEditorComponent(JTable pTable, Object pValue, boolean pIsSelected, int pRowIndex, int pVIndex) {

        // The cell's context goes into inherited fields before the combo box is refilled. The
        // superclass then builds the editor component from the same arguments.
        table = pTable;
        value = pValue;
        isSelected = pIsSelected;
        row = pRowIndex;
        column = pVIndex;

        populateComboBox();

        return super.getTableCellEditorComponent(pTable, pValue, pIsSelected, pRowIndex, pVIndex);
    }

    protected OEFieldTradeType findTradeType() {

        // Returns null when the row has no field under that ID or the field is of another type.
        OEFieldTradeType tradeType = null;
        MessageTableRowAdaptor rowAdaptor = findRowAdaptor();
        // 26 is the trade type field
        OEField field = rowAdaptor.findField(26);

        if (field instanceof OEFieldTradeType) {
            tradeType = (OEFieldTradeType) field;
        }
        return tradeType;
    }

    // fill the combo box with the available trade types
    protected void populateComboBox() {
        // Clearing first keeps repeated edits from piling up copies of the two choices.
        comboBox.removeAllItems();
        comboBox.addItem(OEFieldTradeType.getDisplayString(false, false, 1));
        comboBox.addItem(OEFieldTradeType.getDisplayString(false, false, 2));

        OEFieldTradeType tradeType = findTradeType();

        // When the row has no trade-type field, no selection is set here, so the combo box keeps
        // whatever default it has after refilling.
        if (tradeType != null) {
            comboBox.setSelectedItem(tradeType.getDisplayString(false, false));
        }
    }

    @Override
    public void itemStateChanged(ItemEvent pEvent) {
        MessageTableRowAdaptor entry = findRowAdaptor();
        if (entry != null) {
            JComboBox comboBox = (JComboBox) getComponent();
            if (comboBox != null) {
                Object selectedTradeType = comboBox.getSelectedItem();
                if (selectedTradeType != null) {
                    // The displayed text is matched case-insensitively to turn it back into a
                    // trade-type ID.
                    int tType = OEFieldTradeType.getTradeTypeIDIgnoreCase(selectedTradeType.toString());
                    entry.replaceField(new OEFieldTradeType(tType));
                    System.out.println(" tType " + tType + entry.toString(1));
                }
            }
        }

    }

}
