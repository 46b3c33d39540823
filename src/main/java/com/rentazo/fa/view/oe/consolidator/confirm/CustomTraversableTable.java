package com.rentazo.fa.view.oe.consolidator.confirm;

import com.rentazo.fa.view.oe.consolidator.confirm.components.EnhancedJTable;

import java.awt.AWTKeyStroke;
import java.awt.KeyboardFocusManager;
import java.util.Set;

import javax.swing.table.TableModel;

/**
 * Provides focus cycling for the columns in this table.
 */

// The default configuration of the JTable Focus Traversal settings
// for this class are inappropriate for what we want to do. As such,
// they are tweaked here.

public class CustomTraversableTable extends EnhancedJTable {

	/**
	 * Captured once so each selection change can restore the table's own traversal keys before the
	 * edge overrides are applied.
	 */
	final private Set<AWTKeyStroke> forwardTraversalKeys;
	final private Set<AWTKeyStroke> backwardTraversalKeys;

	/**
	 * Starts below every real column so the first selection counts as moving right.
	 */
	private int lastSelectedColumn = -1; // non-row -1 value

	public CustomTraversableTable(TableModel model) {
		super(model);

		forwardTraversalKeys = getFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS);
		backwardTraversalKeys = getFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS);
	}

	/**
	 * When exactly one cell is selected and that cell is not already being edited, cells that
	 * refuse editing are skipped in the direction of travel. Direction comes from the previous
	 * column: last 1 and now 3 means right, last 3 and now 1 means left.
	 */
	public void changeSelection(int row, int column, boolean toggle, boolean extend) {
		super.changeSelection(row, column, toggle, extend);

		int selectedColumns = getSelectedColumnCount();
		int selectedRows = getSelectedRowCount();
		int selectedColumn = getSelectedColumn();
		int selectedRow = getSelectedRow();

		if (!(isEditing() && (getEditingRow() == row) && (getEditingColumn() == column))
				&& (selectedColumns == 1) && (selectedRows == 1)) {
			// The loops stop at the first or last column even if that cell cannot be edited.
			if (lastSelectedColumn <= selectedColumn) {
				// Traversing Right
				while (!editCellAt(selectedRow, selectedColumn) && (selectedColumn < getColumnCount() - 1)) {
					selectedColumn++;
					super.changeSelection(selectedRow, selectedColumn, toggle, extend);
				}
			} else {
				// Traversing Left
				while (!editCellAt(selectedRow, selectedColumn) && (selectedColumn > 0)) {
					selectedColumn--;
					super.changeSelection(selectedRow, selectedColumn, toggle, extend);
				}
			}
			lastSelectedColumn = selectedColumn;
			// Focus moves into the editor so typed keys go to the cell rather than the table.
			if (editCellAt(selectedRow, selectedColumn)) {
				getEditorComponent().requestFocusInWindow();
			}
		}

		// Override the container constraints from within the individual tables to ensure we can 'cycle focus' from within the component.
		setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, forwardTraversalKeys);
		setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, backwardTraversalKeys);

		// At the first column the backward keys fall back to the focus manager's defaults, so
		// backward traversal leaves the table instead of cycling inside it.
		if (selectedColumn == 0) {
			setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
			                      KeyboardFocusManager.getCurrentKeyboardFocusManager().getDefaultFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS));
		}
		// At the last column the same is done for the forward keys.
		if (selectedColumn == getColumnCount() - 1) {
			setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
			                      KeyboardFocusManager.getCurrentKeyboardFocusManager().getDefaultFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS));
		}
	}
}
