/*
 * Edits a target's option in a tree-table cell through a combo box. Each edit records the node for
 * the table row and disables the combo for cash symbols. When the table reads the value back, it
 * is stored on the node as a string value of the target-option field, and a target option modify
 * is sent for the node's first target provider. Picking an item in the combo ends the edit at
 * once.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.google.common.base.Function;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.oe.consolidator.auxiliary.resource.editors.TargetOptionEditor;
import com.rentazo.fa.view.tm.table.TMTable;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Optional;

import javax.swing.JTable;

import org.jdesktop.swingx.autocomplete.ComboBoxCellEditor;

public class TargetOptionCellEditor extends ComboBoxCellEditor {

    /**
     * Field looked up by its integer key; it keys the edited value stored on the node.
     */
    private static final TMField TARGET_OPTION_FID = TMFields.getFieldByIntegerKey(36944);
    private TreeTableNode node;
    private final TMTable tmTable;
    Component editorComp;

    public TargetOptionCellEditor(TMTable tmTable, TargetOptionEditor editor) {
        super(editor.getEditor());       

        this.tmTable = tmTable;
        
        // Any combo action, such as picking an item, stops editing, and JTable then reads the
        // value through getCellEditorValue.
        editor.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                TargetOptionCellEditor.this.fireEditingStopped();
            }
        });
    }
    
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // Kept because getCellEditorValue runs later and needs to know which row the value belongs
        // to.
        this.node = this.tmTable.getTreeTableNode(row);
        this.editorComp = super.getTableCellEditorComponent(table, value, isSelected, row, column);
        if (this.editorComp != null && !table.getFont().equals(this.editorComp.getFont())) {
            this.editorComp.setFont(table.getFont());
        }
        
        Optional<SymbolData> symbol = node.firstSymbolData();
        boolean isFX = symbol.isPresent() && symbol.get().isCashItem();
        // For cash items the combo is disabled, and getCellEditorValue checks this flag before
        // storing or sending anything.
        this.editorComp.setEnabled(!isFX);
        
        return this.editorComp;
    }

    @Override
    public Object getCellEditorValue() {
        Object editorValue = super.getCellEditorValue();
        // With no node recorded yet, or a disabled combo, the value is only returned and nothing
        // is stored or sent.
        if (this.node != null && this.editorComp.isEnabled()) {
            node.setEditedValue(CalculatorValues.stringValue(TARGET_OPTION_FID, editorValue.toString()));
            // When the node has no target provider, null is what reaches the modify call.
            TargetCalculatorProvider target = TreeTableNodes.firstTargetCalculatorProvider(node).orElse(null);
            TargetUtil.sendTargetOptionModify(target, editorValue.toString());
        }
        
        return editorValue;
    }
    
    public static Function<TMTable, TargetOptionCellEditor> TARGET_OPTION_CELL_EDITOR = tmTable -> new TargetOptionCellEditor(tmTable, 
    																														    new TargetOptionEditor());

}
