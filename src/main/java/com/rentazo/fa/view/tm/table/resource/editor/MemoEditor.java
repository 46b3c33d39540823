/*
 * Edits a memo cell as a text field in either a table or a tree. Opening an edit remembers the
 * row's tree-table node and fills the field from the cell's display string. Reading the editor
 * value writes the text back to that node and sends an external notes modify for its first target.
 * The field can be edited only when that target is a future or a future option.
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

public class MemoEditor extends DefaultCellEditor {
	private final JTextField editor;
	private TreeTableNode node = null;
	private static final TMField MEMO_FID = TMFields.getFieldByIntegerKey(1320);

	public MemoEditor(JTextField editor) {
		super(editor);
		this.editor = editor;
		// Two clicks are needed to start an edit; a single click only selects the cell.
		setClickCountToStart(2);
		Border border = UIManager.getBorder("Table.cellNoFocusBorder");
		if (border != null) {
			editor.setBorder(border);
		}
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

		if (value instanceof ColumnValue) {
			node = ((ColumnValue) value).getTreeTableNode();

			if (node != null) {
				editor.setFont(table.getFont());
				editor.setEditable(isEditable());

				// When the cell has no calculator value, the field keeps whatever text it held
				// from the previous edit.
				if (((ColumnValue) value).getCalculatorValue() != null) {
					String refID = ((ColumnValue) value).getCalculatorValue().getDisplayString();
					editor.setText(refID);
				}
				return editor;
			}
		}
		return null;
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
			boolean leaf, int row) {
		if (value instanceof ColumnValue) {
			node = ((ColumnValue) value).getTreeTableNode();

			if (node != null) {
				editor.setEditable(isEditable());

				if (((ColumnValue) value).getCalculatorValue() != null) {
					String refID = ((ColumnValue) value).getCalculatorValue().getDisplayString();
					editor.setText(refID);
				}
				return editor;
			}
		}
		return null;
	}

	public Object getCellEditorValue() {
		Object editorValue = super.getCellEditorValue();

		if (node != null) {
			// Each call stores the text as the node's edited memo value and also sends the modify,
			// so every read pushes the value out. The target passed on may be null when the node
			// has no target provider.
			node.setEditedValue(CalculatorValues.stringValue(MEMO_FID, editorValue.toString()));
			TargetCalculatorProvider target = TreeTableNodes.firstTargetCalculatorProvider(node).orElse(null);
			TargetUtil.sendExternalNotesModify(target, editorValue.toString());
		}
		return editorValue;
	}

	private boolean isEditable() {

		boolean editable = false;
		if (node != null) {
			Optional<TargetCalculatorProvider> targetOptional = TreeTableNodes.firstTargetCalculatorProvider(node);
			if (targetOptional.isPresent()) {
				TargetCalculatorProvider target = targetOptional.get();
				if (target.isFuture()) {
					editable = true;
				} else if (target.isFutureOption()) {
					editable = true;
				}
			}
		}
		return editable;
	}
}
