/*
 * Edits a strategy cell with an AlgoStrategyComboBox whose list is refreshed from the row's
 * destination before each edit. The destination is the node's edited value for the field keyed
 * CONSOLIDATED_FIELD-42. The list comes from AlgoStrategyUtil for that name and the node's first
 * symbol.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.google.common.base.Strings;
import com.google.common.collect.Streams;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.view.oe.algo.AlgoStrategyComboBox;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;
import com.rentazo.util.StringOut;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;

public class StrategyCellEditor extends DefaultCellEditor {

    private static final TMField DESTINATION_FIELD = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-42");

    public StrategyCellEditor() {
        super(new AlgoStrategyComboBox());
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof ColumnValue) {
            ColumnValue columnValue = (ColumnValue) value;
            // Runs before the superclass loads the cell value, so the box already holds the
            // destination's list when the value is set.
            updateSubDestinations(columnValue);
        }
        return super.getTableCellEditorComponent(table, value, isSelected, row, column);
    }

    /**
     * Leaves the box's current list in place when the edited destination value is null, its name
     * is empty, or no list is found. For example, a row without an edited destination keeps
     * whatever list the previous edit installed.
     */
    private void updateSubDestinations(ColumnValue columnValue) {
        AbstractTreeTableNode treeTableNode = columnValue.getTreeTableNode();
        CalculatorValue destinationValue = treeTableNode.getEditedValue(DESTINATION_FIELD);
        if (destinationValue == null) return;
        String destName = Strings.nullToEmpty(destinationValue.getDisplayString());
        if (destName.isEmpty()) return;
        // Streams.stream turns the Optional symbol into zero or one element, so a node without a
        // symbol yields null here.
        AlgoStrategyList strategyList = Streams.stream(treeTableNode.firstSymbolData()).map(s -> AlgoStrategyUtil.getStrategyList(destName, s, true, true)).findFirst().orElse(null);
        if (strategyList == null) return;

        try {
            // A failure while installing the list is printed, and the edit still proceeds.
            getStrategyComboBox().setAlgoStrategyList(strategyList);
        } catch (Exception e) {
            StringOut.printException(e);
        }
    }

    private AlgoStrategyComboBox getStrategyComboBox() {
        return (AlgoStrategyComboBox) editorComponent;
    }

}
