/*
 * Edits the short-account cell of a basket table with an editable account combo box. It records
 * the table and row when editing starts. On stopCellEditing it copies the chosen item into the
 * account and company columns of that row before ending the edit, and the edited cell itself
 * receives the account's display name.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.OEAccountCollection;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.resources.oe.basket.OEBasketFieldBundle;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.oe.helpers.AccountComboBox;
import com.rentazo.fa.view.oe.renderers.AllAccountRenderer;

import java.awt.Component;
import java.awt.Font;
import java.io.Serializable;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellEditor;

public class AcctShortBasketTableCellEditor extends AbstractCellEditor implements TableCellEditor, Serializable {
    private static final EmptyBorder emptyBorder = new EmptyBorder(0, 0, 0, 0);
    /**
     * Resolved once when the class loads and shared by every instance; the table's own font is not
     * applied.
     */
    private static final Font basketFont = FontList.getMasterList().getFont("Basket");

    private final JComboBox comboBox;
    private JTable table = null;
    private int row = -1;

    public AcctShortBasketTableCellEditor() {
        super();

        // Declared as JComboBox, so the account-list setter below needs a cast back to
        // AccountComboBox.
        comboBox = new AccountComboBox(false);

        comboBox.setFont(basketFont);
        comboBox.setBorder(emptyBorder);

        comboBox.setEditable(true);

        if (OEServerConnection.isAuthenticated()) {
            OEAccountCollection accountCollection = OEServerConnection.getAccountCollection();
            if (accountCollection != null) {
                List<OEMessageAccount> accountVector = accountCollection.getAccountListMinusReadOnly();
                ((AccountComboBox) comboBox).setData(accountVector);
            }
        }

        comboBox.setRenderer(new AllAccountRenderer());
        JComponent jcomp = (JComponent) comboBox.getEditor().getEditorComponent();
        jcomp.setBorder(null);
    }

    @Override
    public boolean stopCellEditing() {
        if (table != null) {
            try {
                // A column identifier the model lacks makes getColumnIndex throw
                // IllegalArgumentException, which only skips that column.
                int otherIndex = table.getColumnModel().getColumnIndex(OEBasketFieldBundle.ACCOUNT_TITLE);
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

    @Override
    public Object getCellEditorValue() {
        // Returns the display name, not the account name, for a selected account; any other
        // selection, such as typed text, gives null.
        Object obj = comboBox.getSelectedItem();
        if (obj instanceof OEMessageAccount) {
            return ((OEMessageAccount) obj).getDisplayName();
        }

        return null;
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value,
                                                 boolean isSelected, int row,
                                                 int column) {
        // The row is kept for stopCellEditing; the value argument is ignored, so the combo box
        // keeps its previous selection.
        this.table = table;
        this.row = row;
        return comboBox;
    }
}
