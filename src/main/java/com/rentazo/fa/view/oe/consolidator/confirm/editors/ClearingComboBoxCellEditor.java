/*
 * Supplies the combo box editor for clearing broker cells of an order detail table. When an edit
 * starts, the row is checked first: a checked row, a disabled order, or a cell refused by
 * valueCanEdit makes the method return null, and JTable then does not start editing. Otherwise the
 * superclass's combo box is cleared and refilled, sorted, with the brokers of the account on the
 * row's forwarding message, and the cell's current value is preselected before the superclass
 * builds the component. Tables with other models go straight to the superclass.
 */
package com.rentazo.fa.view.oe.consolidator.confirm.editors;

import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.confirm.OrderConfirmMessage;
import com.rentazo.fa.view.oe.consolidator.confirm.models.ActionFieldColumnModel;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderConfirmRow;
import com.rentazo.fa.view.oe.consolidator.confirm.models.OrderDetailTableModel;

import java.awt.Component;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class ClearingComboBoxCellEditor extends JComboxCellEditor {


    public ClearingComboBoxCellEditor(JComboBox editor) {
        super(editor);
    }

    @Override
    public Component getTableCellEditorComponent(
            JTable table, Object value, boolean isSelected, int row, int column) {

        TableModel model = table.getModel();
        // A null cell value becomes "", which later leaves the combo box with nothing selected.
        String strValue = value != null ? value.toString() : "";
        if (model instanceof OrderDetailTableModel) {

            // Model column 0 holds the row's check flag, and a checked row cannot be edited.
            Boolean checked = (Boolean) model.getValueAt(row, 0);
            OrderConfirmRow order = ((OrderDetailTableModel) model).getRows().get(row);
            TableColumnModel tcm = table.getColumnModel();
            TableColumn tc = tcm.getColumn(column);
            // Converts the view column to the model index, so the right column is found even after
            // the user reorders columns.
            column = tc.getModelIndex();
            ActionFieldColumnModel columnModel = ((OrderDetailTableModel) model).getColumn(column);
            boolean available = !checked && order.isEnabled() && valueCanEdit(order, columnModel, value);
            if (!available) {
                return null;
            }

            // Clears the old selection before the model is replaced, so a value from the
            // previously edited row is not carried over.
            editor.setSelectedIndex(-1);
            initComboBox(editor, order, strValue);
        }

        return super.getTableCellEditorComponent(table, strValue, isSelected, row, column);
    }

    /**
     * Only the column with key 826 has extra rules. It is editable when the order has no status
     * yet and its destination (UI value 42) is not in the field 829 list, and every other column
     * passes. Example: status null and destination "A" not listed gives true, while a listed
     * destination gives false.
     */
    private boolean valueCanEdit(OrderConfirmRow order, ActionFieldColumnModel columnModel, Object value) {
        int columnKey = columnModel.getColumnKey();
        if (columnKey == 826) {
            if (order.getOrderStatus() != null) {
                return false;
            }
            String destName = order.getUiValue(42).toString();


            return !defaultBrokerRequiredByDestination(destName);
        }
        return true;
    }

    // True when the destination appears among the restricted destinations (field 829)
    private boolean defaultBrokerRequiredByDestination(String destination) {

        // Stays false when no destinations are loaded or none matches. The match is an exact,
        // case-sensitive string comparison.
        boolean defaultBrokerRequired = false;

        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null) {
            Iterator<OEField> iterator = destinations.findFieldsIterator(829);
            while (iterator.hasNext()) {
                OEField restrictedDestField = iterator.next();
                String restrictedDest = restrictedDestField.getDataAsString();
                if (destination.equals(restrictedDest)) {
                    defaultBrokerRequired = true;
                    break;
                }
            }
        }

        return defaultBrokerRequired;
    }

    private void initComboBox(JComboBox comboBox, OrderConfirmRow data, String value) {
        // A new empty model on each call keeps brokers of the previous row from piling up.
        comboBox.setModel(new DefaultComboBoxModel());
        if (data != null) {
            OrderConfirmMessage target = data.getForwardingMessage();
            if (target != null) {
                OEFieldLong accountField = (OEFieldLong) target.getField(60);
                OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
                OEMessageAccount account = accountCollection.getAccount(accountField.getInteger());
                if (account != null) {
                    List<String> clearingBrokers = account.getPrimeBrokerList(data.getSymbolData().getExchangeInt());
                    if (!clearingBrokers.isEmpty()) {
                        Collections.sort(clearingBrokers);
                        for (String item : clearingBrokers) {
                            comboBox.addItem(item);
                        }
                        // With an empty current value nothing is selected, since the index was set
                        // to -1 before this call.
                        if (!value.isEmpty()) {
                            comboBox.setSelectedItem(value);
                        }
                    }
                }
            }
            // Runs whenever row data exists, even if no account or brokers were found, so users
            // can only pick from the list.
            comboBox.setEditable(false);
        }
    }

}
