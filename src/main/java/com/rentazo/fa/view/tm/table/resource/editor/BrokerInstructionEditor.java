/*
 * Edits a tree-table cell as plain text in a JTextField that starts on a double click. Either
 * getTableCellEditorComponent or getTreeCellEditorComponent must run first, because each records
 * the row's node, which getCellEditorValue later uses. On commit, getCellEditorValue stores the
 * text on that node under the field with integer key 1321. It also passes the text, with the
 * node's first target, to TargetUtil.sendExternalNotesModify.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.tm.table.tree.ColumnValue;

import java.awt.Component;
import java.util.Optional;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class BrokerInstructionEditor extends DefaultCellEditor {

    /**
     * Field under which the committed text is stored as a string calculator value.
     */
    private static final TMField BROKER_INSTRUCTION_FIELD = TMFields.getFieldByIntegerKey(1321);

    private final JTextField editor;

    /**
     * Set only when the incoming value is a ColumnValue, so any other value leaves the node from
     * the previous edit in place.
     */
    private TreeTableNode node = null;

    public BrokerInstructionEditor(JTextField editor) {
        super(editor);
        this.editor = editor;
        setClickCountToStart(2);
        // The look and feel may define no such border; the lookup then gives null and the text
        // field keeps its own border.
        Border border = UIManager.getBorder("Table.cellNoFocusBorder");
        if (border != null) {
            editor.setBorder(border);
        }
    }

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value instanceof ColumnValue) {
            node = ((ColumnValue) value).getTreeTableNode();
            if (node != null) {
                editor.setFont(table.getFont());
                // Editability is recomputed for each table edit; the tree path never sets it, so
                // there the text field keeps whatever state the last table edit left.
                editor.setEditable(isEditable());
                // With no calculator value the text is not cleared, so the field still shows the
                // previous edit's text.
                if (((ColumnValue) value).getCalculatorValue() != null) {
                    String refID = ((ColumnValue) value).getCalculatorValue().getDisplayString();
                    editor.setText(refID);
                }
                return editor;
            }
        }
        return null;
    }

    @Override
    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded, boolean leaf, int row) {
        if (value instanceof ColumnValue) {
            node = ((ColumnValue) value).getTreeTableNode();
            if (node != null) {
                if (((ColumnValue) value).getCalculatorValue() != null) {
                    String refID = ((ColumnValue) value).getCalculatorValue().getDisplayString();
                    editor.setText(refID);
                }
                return editor;
            }
        }
        return null;
    }

    @Override
    public Object getCellEditorValue() {
        // The delegate returns the text field's current text.
        Object editorValue = super.getCellEditorValue();
        if (node != null) {
            // Both the node write and the notes message run on every call, so calling this method
            // twice repeats them.
            node.setEditedValue(CalculatorValues.stringValue(BROKER_INSTRUCTION_FIELD, editorValue.toString()));
            TargetCalculatorProvider target = TreeTableNodes.firstTargetCalculatorProvider(node).orElse(null);
            TargetUtil.sendExternalNotesModify(target, editorValue.toString());
        }
        return editorValue;
    }


    private boolean isEditable() {
        if(node == null) { return false; }

        final Optional<TargetCalculatorProvider> targetOptional = com.rentazo.fa.data.tm.treetable.TreeTableNodes.firstTargetCalculatorProvider(node);
        if (!targetOptional.isPresent()) { return false; }

        final TargetCalculatorProvider target = targetOptional.get();
        // A future or future-option target gives false, and so does a cash item; only other
        // targets stay editable. With no target found, the method returned false above.
        final boolean isAnyFuture = target.isFuture() || target.isFutureOption();
        final boolean isFx = target.isCashItem();
        return !isAnyFuture && !isFx;
    }
}
