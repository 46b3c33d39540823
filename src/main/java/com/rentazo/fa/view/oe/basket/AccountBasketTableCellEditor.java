/*
 * Edits a basket table cell through an editable, auto-completing account combo box. When editing
 * starts, JTable calls getTableCellEditorComponent, which records the table and row. When editing
 * stops, stopCellEditing copies the chosen item into the short-account and company columns of that
 * row and then lets the base class end the edit. JTable then stores getCellEditorValue, the
 * account name, in the edited cell.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.resources.oe.basket.OEBasketFieldBundle;
import com.rentazo.fa.view.autocomplete.ItemStringCallbackInterface;
import com.rentazo.fa.view.common.ui.NSwingUtils;
import com.rentazo.fa.view.oe.AccountNameRenderer;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;

import java.awt.Component;
import java.awt.Insets;
import java.io.Serializable;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;

public class AccountBasketTableCellEditor extends AbstractCellEditor implements TableCellEditor, Serializable {
    private static final EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);
    protected final AccountComboBox comboBox;
    private JTable table = null;
    /**
     * Row of the cell being edited; -1 until getTableCellEditorComponent has run.
     */
    private int row = -1;

    public AccountBasketTableCellEditor() {
        super();

        comboBox = new AccountComboBox(false);

        // Gives the combo box its text for each item: the string of an OEFieldString, the display
        // name of an account, or toString otherwise; if getDisplayName throws, the account falls
        // through to toString, and null stays null.
        comboBox.setItemStringCallback(new ItemStringCallbackInterface() {
            @Override
            public String getItemName(Object item) {
                if (item instanceof OEFieldString) {
                    return ((OEFieldString) item).getString();
                } else if (item instanceof OEMessageAccount) {
                    try {
                        return ((OEMessageAccount) item).getDisplayName();
                    } catch (Exception e) {
                    }
                }

                return (item == null) ? null : item.toString();
            }
        });

        comboBox.setAutoCompleteEnabled(true);

        comboBox.setBorder(emptyBorder);


        NSwingUtils.setMargin(comboBox, new Insets(0, 2, 0, 2));
        comboBox.setEditable(true);

        // Accounts are loaded only if the connection is authenticated when this editor is
        // constructed; the list is not refreshed later.
        if (OEServerConnection.isAuthenticated()) {
            OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
            if (accountCollection != null) {
                List<OEMessageAccount> accountVector = accountCollection.getAccountListMinusReadOnly();
                comboBox.setData(accountVector);
            }
        }

        comboBox.setRenderer(new AccountNameRenderer());
        JComponent jcomp = (JComponent) comboBox.getEditor().getEditorComponent();
        jcomp.setBorder(null);
    }

    @Override
    public boolean stopCellEditing() {
        if (table != null) {
            try {
                // getColumnIndex throws IllegalArgumentException when the table has no column with
                // that identifier, so a missing column is skipped and the next one is still tried.
                int otherIndex = table.getColumnModel().getColumnIndex(OEBasketFieldBundle.ACCT_SHORT_TITLE);
                table.setValueAt(comboBox.getSelectedItem(), row, otherIndex);
            } catch (IllegalArgumentException e) {
            }

            try {
                int otherIndex = table.getColumnModel().getColumnIndex(OEBasketFieldBundle.COMPANY_NAME_TITLE);
                table.setValueAt(comboBox.getSelectedItem(), row, otherIndex);
            } catch (IllegalArgumentException e) {
            }
        }

        return super.stopCellEditing();
    }

    /**
     * Writes only the company column of the row last edited; does nothing before the first edit
     * because table is still null.
     */
    public void updateAcctCompany() {
        if (table != null) {
            try {
                int otherIndex = table.getColumnModel().getColumnIndex(OEBasketFieldBundle.COMPANY_NAME_TITLE);
                table.setValueAt(comboBox.getSelectedItem(), row, otherIndex);
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Override
    public Object getCellEditorValue() {
        // Only a selected OEMessageAccount yields a value, its account name; typed text, an
        // OEFieldString or a getAccountName failure all give null.
        Object obj = comboBox.getSelectedItem();
        if (obj instanceof OEMessageAccount) {
            try {
                return ((OEMessageAccount) obj).getAccountName();
            } catch (Exception e) {
            }
        }

        return null;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row,
                                                 int column) {
        this.table = table;
        this.row = row;

        // The table's font is copied onto the combo box and its editor text field so the editor
        // text matches the cells; the cell's current value is not loaded into the combo box.
        comboBox.setFont(table.getFont());
        JTextField field = NSwingUtils.getComboBoxEditorTextField(comboBox);
        if (field != null) {
            field.setFont(table.getFont());
        }

        return comboBox;
    }
}
