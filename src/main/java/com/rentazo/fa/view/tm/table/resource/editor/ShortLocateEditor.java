/*
 * Edits a short-locate cell with an editable combo box, but only for rows whose node has field 26
 * showing OrderEntryStrings.SSHORT_STRING; every other row gets null instead of an editor. The
 * choices come from OEShortLocationsData for the account found by field 60's integer, the string
 * in field 42 and the node's first symbol, and the cell's current value is preselected. The node
 * found when the editor is built is kept. Reading the editor value sends the selection as a
 * short-locate modify for that node's first target calculator provider.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageAccount;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEShortLocationsData;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTree;

public class ShortLocateEditor extends DefaultCellEditor {

    int failedAttempts = 0;

    private final JComboBox editor;

    /**
     * Replaced whenever the cell value is a ColumnValue, even when the row then gets no editor;
     * doSubmit sends for this node.
     */
    private TreeTableNode node = null;

    public ShortLocateEditor(JComboBox editor) {
        super(editor);
        this.editor = editor;
        editor.setEditable(true); // can type own if necessary
        // Two clicks start the edit.
        setClickCountToStart(2);
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof ColumnValue) {
            node = ((ColumnValue) value).getTreeTableNode();
            if (node != null) {
                OEField tradeTypeField = node.findOEField(26);
                // Only rows whose field 26 shows the SSHORT string get an editor.
                if (tradeTypeField != null && OrderEntryStrings.SSHORT_STRING.equals(tradeTypeField.getDisplayString())) {
                    // allow the user to change the value
                    OEFieldLong accNumberField = (OEFieldLong) node.findOEField(60);
                    // Stays null when the node has no field 60; the null account is still passed
                    // to the location lookup.
                    OEMessageAccount messageAccount = null;
                    if (accNumberField != null) {
                        int accountNumber = accNumberField.getInteger();
                        messageAccount = OEServerConnection.getAccountCollection().getAccount(accountNumber);
                    }

                    // dest
                    OEFieldString destField = (OEFieldString) node.findOEField(42);
                    String destStr = null;
                    if (destField != null) {
                        destStr = destField.getDataAsString();
                    }

                    editor.setFont(table.getFont());
                    // A new model is built on every edit, so the list follows the node's current
                    // account, field 42 and symbol.
                    editor.setModel(new DefaultComboBoxModel(OEShortLocationsData.getLocationsWithBlank(messageAccount,
                        destStr,
                        node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL))));

                    // The current value, if any, is selected; because the box is editable, a value
                    // not in the list can still be shown.
                    if (((ColumnValue) value).getCalculatorValue() != null) {
                        String shortLocate = ((ColumnValue) value).getCalculatorValue().getDisplayString();
                        editor.setSelectedItem(shortLocate);
                    }

                    return editor;

                } else {
                    // no edit
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Same steps as the table path for tree cells, except that the font comes from the tree and is
     * set after the model.
     */
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
                                                boolean leaf, int row) {
        if (value instanceof ColumnValue) {
            node = ((ColumnValue) value).getTreeTableNode();
            if (node != null) {
                OEField tradeTypeField = node.findOEField(26);
                if (tradeTypeField != null && OrderEntryStrings.SSHORT_STRING.equals(tradeTypeField.getDisplayString())) {
                    // allow the user to change the value

                    OEFieldLong accNumberField = (OEFieldLong) node.findOEField(60);
                    OEMessageAccount messageAccount = null;
                    if (accNumberField != null) {
                        int accountNumber = accNumberField.getInteger();
                        messageAccount = OEServerConnection.getAccountCollection().getAccount(accountNumber);
                    }

                    // dest
                    OEFieldString destField = (OEFieldString) node.findOEField(42);
                    String destStr = null;
                    if (destField != null) {
                        destStr = destField.getDataAsString();
                    }

                    editor.setModel(new DefaultComboBoxModel(OEShortLocationsData.getLocationsWithBlank(messageAccount,
                        destStr,
                        node.firstSymbolData().orElse(SymbolGroup.EMPTY_SYMBOL))));

                    if (((ColumnValue) value).getCalculatorValue() != null) {
                        String shortLocate = ((ColumnValue) value).getCalculatorValue().getDisplayString();
                        editor.setSelectedItem(shortLocate);
                    }

                    editor.setFont(tree.getFont());

                    return editor;
                } else {
                    // no edit
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Each call reads the selected item and also sends it as a modify, so reading the value has a
     * side effect.
     */
    public Object getCellEditorValue() {
        Object object = editor.getSelectedItem();
        doSubmit((String) object);
        return object;
    }

    private void doSubmit(String shortLocate) {
        // When the node has no target calculator provider, null is passed on.
        TargetUtil.sendShortLocateModify(TreeTableNodes.firstTargetCalculatorProvider(node).orElse(null), shortLocate);
    }

}
