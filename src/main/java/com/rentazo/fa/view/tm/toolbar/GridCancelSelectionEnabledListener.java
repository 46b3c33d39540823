/*
 * Enables or disables every given GridButton to match whether the selected nodes report
 * isPendingCanCancel. Each selection event is handed to the EDT through InvokeSwing.now, and the
 * check runs there synchronously with no caching or background work.
 */
package com.rentazo.fa.view.tm.toolbar;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GridCancelSelectionEnabledListener implements ListSelectionListener {
	final TreeTMTable treeTMTable;
	final ImmutableList<GridButton> gridButtons;

	public GridCancelSelectionEnabledListener(TreeTMTable treeTMTable, GridButton... gridButtons) {
		this.treeTMTable = treeTMTable;
		// The varargs array is copied, so later writes to the caller's array don't affect which
		// buttons are updated.
		this.gridButtons = ImmutableList.copyOf(gridButtons);
	}

	@Override
	public void valueChanged(ListSelectionEvent selectionEvent) {
		InvokeSwing.now(() -> valueChangedOnEDT());
	}

	private void valueChangedOnEDT() {

		// Synchronously compute isPendingCanCancel.
		boolean isSetEnabled = treeTMTable.getSelectedNodes().isPendingCanCancel();
		for (GridButton gridButton : this.gridButtons) {
			gridButton.setEnabled(isSetEnabled);
		}
	}
}
