/*
 * Adapts a combo box as both a table cell editor and a tree cell editor. Subclasses override hooks
 * to fill the item list and to map between cell values and combo items. Opening an edit loads the
 * items and selects the current value while a flag mutes the combo's own events. The first unmuted
 * action or auto-complete event after that stops editing. A second flag lets that stop happen only
 * once per opened edit, and it is cleared each time an editor component is requested.
 */
package com.rentazo.fa.view.tm.table.resource.editor;

import com.rentazo.fa.view.common.ui.NJComboBox;
import com.rentazo.fa.view.common.ui.NSwingUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.table.TableCellEditor;
import javax.swing.tree.TreeCellEditor;

public abstract class NJComboBoxAbstractCellEditor extends AbstractCellEditor implements TableCellEditor, TreeCellEditor {
	protected final NJComboBox editor;
	/**
	 * True only while an editor component is being prepared, so selection changes made by this
	 * code do not end the edit.
	 */
	protected boolean ignoreSelectionChange = false;
	private boolean stopCellEditingCalled = false;
	private boolean isFirstSelection = true;

	public NJComboBoxAbstractCellEditor(NJComboBox combo) {
		if (combo == null) {
			editor = new NJComboBox();
		} else {
			editor = combo;
		}
		editor.putClientProperty("JComboBox.isTableCellEditor", Boolean.TRUE);

		ActionListener listener = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				debug("AUTO_COMPLETE_ACTION");
				if (ignoreSelectionChange) {
					debug("STOP_CELL_EDITING - ignored");
					return;
				}
				if (stopCellEditingCalled) {
					debug("STOP_CELL_EDITING - called twice");
					return;
				}
				stopCellEditingCalled = true;
				stopCellEditing();
			}
		};
		// The same listener hears both auto-complete and ordinary action events, which is why the
		// once-per-edit guard is needed.
		editor.addAutoCompleteActionListener(listener);
		editor.addActionListener(listener);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		ignoreSelectionChange = true;
		try {
			stopCellEditingCalled = false;
			// Lets the keystroke that starts an edit move focus into the combo.
			if (!table.getSurrendersFocusOnKeystroke()) {
				table.setSurrendersFocusOnKeystroke(true);
			}
			updateComboBoxItems(table, value, row, column);
			Object item = transformValueToComboItem(value);
			editor.setSelectedItem(item);
			editor.setFont(table.getFont());
			JTextField field = NSwingUtils.getComboBoxEditorTextField(editor);
			if (field != null) {
				field.setFont(table.getFont());
			}
			if (editor.isAutoCompleteEnabled() && isFirstSelection) {
				// sync the text field with the selection the first time only
				isFirstSelection = false;
				editor.checkUpdateTextFieldFromSelection();
			}
			return editor;
		} finally {
			// Lifted in finally, so a throwing subclass hook cannot leave action events muted.
			ignoreSelectionChange = false;
		}
	}

	public Component getTreeCellEditorComponent(JTree tree, Object value, boolean isSelected, boolean expanded,
			boolean leaf, int row) {
		// Unlike the table path, this sets no focus behaviour and does not sync the text-field
		// font.
		ignoreSelectionChange = true;
		try {
			stopCellEditingCalled = false;
			updateComboBoxItems(tree, value, row);
			Object item = transformValueToComboItem(value);
			editor.setSelectedItem(item);
			editor.setFont(tree.getFont());
			return editor;
		} finally {
			ignoreSelectionChange = false;
		}
	}

	protected void updateComboBoxItems(JTable table, Object value, int row, int column) {
	}

	protected void updateComboBoxItems(JTree tree, Object value, int row) {
	}

	protected Object transformValueToComboItem(Object value) {
		return value;
	}

	protected Object transformComboItemToValue(Object value) {
		return value;
	}

	public Object getCellEditorValue() {
		Object item = null;
		if (editor != null) {
			// The combo's edit is committed before the selected item is read, and the item is
			// mapped back through the subclass hook.
			editor.commitEditQuietly();
			item = editor.getSelectedItem();
		}
		debug("GET_CELL_EDITOR_VALUE: " + item);
		return transformComboItemToValue(item);
	}

	public void cancelCellEditing() {
		debug("CANCEL_CELL_EDITING");
		super.cancelCellEditing();
	}

	public boolean stopCellEditing() {
		debug("STOP_CELL_EDITING");
		return super.stopCellEditing();
	}

	public boolean shouldSelectCell(EventObject anEvent) {
		if (anEvent instanceof MouseEvent) {
			MouseEvent e = (MouseEvent) anEvent;
			// Drag events do not select the cell; every other event does.
			return e.getID() != MouseEvent.MOUSE_DRAGGED;
		}
		return true;
	}

	public boolean isCellEditable(EventObject anEvent) {
		return true;
	}

	public boolean startCellEditing(EventObject anEvent) {
		return true;
	}

	/**
	 * Does nothing here; subclasses may override it to trace editor events.
	 */
	protected void debug(String str) {
	}
}
