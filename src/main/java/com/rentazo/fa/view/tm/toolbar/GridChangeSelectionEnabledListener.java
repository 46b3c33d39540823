/*
 * Keeps every given GridButton enabled exactly when the selected nodes report isPendingCanChange.
 * Selection events go to the EDT, where a selection equal to the last one handled is skipped. For
 * a new selection, any running worker is cancelled and a new SwingWorker runs the check in the
 * background; its done() sets the buttons on the EDT unless it was cancelled.
 */
package com.rentazo.fa.view.tm.toolbar;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GridChangeSelectionEnabledListener implements ListSelectionListener {
	final TreeTMTable treeTMTable;
	final ImmutableList<GridButton> gridButtons;

	/**
	 * The selection most recently handed to a worker; null until the first event, and
	 * Objects.equals below handles that null.
	 */
	private TreeTableNodes lastSelectedNodes = null;
	/**
	 * The worker for the newest selection, replaced on each new selection.
	 */
	private SetEnabledSwingHelper setEnabledHelper = null;

	public GridChangeSelectionEnabledListener(TreeTMTable treeTMTable, GridButton... gridButtons) {
		this.treeTMTable = treeTMTable;
		this.gridButtons = ImmutableList.copyOf(gridButtons);
	}

	@Override
	public void valueChanged(ListSelectionEvent selectionEvent) {
		InvokeSwing.now(() -> valueChangedOnEDT());
	}

	private void valueChangedOnEDT() {
		TreeTableNodes selectedNodes = this.treeTMTable.getSelectedNodes();

		if (Objects.equals(this.lastSelectedNodes, selectedNodes)) {
			return;
		}

		this.lastSelectedNodes = selectedNodes;

		// A check still running for an older selection must not finish last and set the buttons.
		if (this.setEnabledHelper != null) {
			// cancel(false) does not interrupt a check that is running, but it marks the worker as
			// cancelled, so its done() returns without touching the buttons.
			this.setEnabledHelper.cancel(false);
		}
		// *Asynchronously* compute isPendingCanChange:
		this.setEnabledHelper = new SetEnabledSwingHelper(this.gridButtons, selectedNodes);
		this.setEnabledHelper.execute();
	}

	private static class SetEnabledSwingHelper extends SwingWorker<Boolean, Iterable<AbstractCalculatorProvider>> {
		private final ImmutableList<GridButton> gridButtons;
		private final TreeTableNodes selectedNodes;

		private SetEnabledSwingHelper(ImmutableList<GridButton> gridButtons, TreeTableNodes selectedNodes) {
			this.gridButtons = gridButtons;
			this.selectedNodes = selectedNodes;
		}

		@Override
		protected Boolean doInBackground() throws Exception {
			// Runs on the worker thread, so isPendingCanChange is evaluated off the EDT.
			boolean isSetEnabled = this.selectedNodes.isPendingCanChange();
			return isSetEnabled;
		}

		@Override
		protected void done() {
			// done() runs on the EDT after the work has finished, so get() returns at once. If the
			// check throws or was cancelled, the buttons keep their previous state.
			if (isCancelled()) {
				return;
			}
			try {
				// get() throws ExecutionException, which wraps whatever isPendingCanChange threw.
				boolean isSetEnabled = get();
				for (GridButton gridButton : this.gridButtons) {
					gridButton.setEnabled(isSetEnabled);
				}
			} catch (InterruptedException | ExecutionException e) {
				e.printStackTrace();
			}
		}
	}
}
