/*
 * Edits a user reference ID cell with a combo box that every instance shares through a static
 * field. Before each edit, the combo's default list is refreshed from the cell node's first
 * symbol. When that symbol is an option, the option's underlier symbol is also passed. The combo
 * is disabled for cash symbols, values become combo items as display strings, and they come back
 * as upper-case strings.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.view.oe.RefIDComboBox;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.Component;
import java.util.Optional;

import javax.swing.JTable;
import javax.swing.JTree;

public class UserRefEditor extends NJComboBoxAbstractCellEditor {

    /**
     * Static, so every UserRefEditor instance edits with, and refreshes the list of, this one
     * combo box.
     */
    private final static RefIDComboBox refIDCombo = new RefIDComboBox();

    public UserRefEditor() {
        super(refIDCombo);
    }

    @Override
    protected Object transformValueToComboItem(Object value) {
        String refId;
        // A ColumnValue contributes its calculator value's display string; any other value uses
        // its toString.
        if (value instanceof ColumnValue) {
            refId = ((ColumnValue) value).getCalculatorValue().getDisplayString();
        } else {
            refId = value.toString();
        }

        return refId;
    }

    @Override
    protected Object transformComboItemToValue(Object value) {
        if (value == null) {
            return null;
        } else {
            // Upper-casing means a typed "abc" is stored as "ABC".
            return value.toString().toUpperCase();
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof ColumnValue) {
            AbstractTreeTableNode node = ((ColumnValue) value).getTreeTableNode();
            // With no node, the enabled state left by the previous edit is kept as it is.
            if (node != null) {
                Optional<SymbolData> symbol = node.firstSymbolData();
                boolean isFX = symbol.isPresent() && symbol.get().isCashItem();
                this.editor.setEnabled(!isFX);
            }
        }

        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    @Override
    protected void updateComboBoxItems(JTable table, Object value, int row, int column) {
        updateComboBox(value);
    }

    @Override
    protected void updateComboBoxItems(JTree tree, Object value, int row) {
        updateComboBox(value);
    }

    private void updateComboBox(Object value) {

        TreeTableNode node = null;
        SymbolData symbolData = null;
        SymbolData underlierSymbolData = null;

        // Values that are not ColumnValues leave the combo's current list unchanged.
        if (value instanceof ColumnValue) {
            ColumnValue columnValue = (ColumnValue) value;
            node = columnValue.getTreeTableNode();
        } else {
            return;
        }

        symbolData = node == null ? null : node.firstSymbolData().orElse(null);
        if (symbolData != null && symbolData.isAnyOption()) {
            // Attribute 3868 is read as an OptionDataAD holding OptionData; if either is missing,
            // the underlier stays null and is still passed to the two-argument update.
            OptionDataAD optionDataAD = (OptionDataAD) symbolData.getAttribute(3868);
            OptionData optionData = null;
            if (optionDataAD != null) {
                optionData = (OptionData) optionDataAD.getValue();
                if (optionData != null) {
                    underlierSymbolData = optionData.getUnderlierSymbolData();
                }
            }
            refIDCombo.updateDefaultRefIDList(symbolData, underlierSymbolData);
        } else {
            // Non-options take the one-argument update, and so does a null symbol when there is no
            // node or the node has no symbol.
            refIDCombo.updateDefaultRefIDList(symbolData);
        }
    }

}
