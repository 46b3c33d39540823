/*
 * Disables every given GridButton when the selected orders are all MLS tail legs, and enables them
 * otherwise. Selection events go to the EDT, where a repeated equal selection is skipped. Each new
 * selection starts its own SwingWorker, which evaluates the order messages off the EDT, and done()
 * applies the inverted result on the EDT.
 */
package com.rentazo.fa.view.tm.toolbar;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.InvokeSwing;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;

import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingWorker;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GridMLSOrdersEnableListener implements ListSelectionListener {
	final TreeTMTable treeTMTable;
	final ImmutableList<GridButton> gridButtons;

	/**
	 * The selection most recently handed to a worker; null before the first event.
	 */
	private TreeTableNodes lastSelectedNodes = null;

	public GridMLSOrdersEnableListener(TreeTMTable treeTMTable, GridButton... gridButtons) {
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

		// *Asynchronously* compute whether only an MLS leg is selected:
		SetEnabledSwingHelper setEnabledHelper = new SetEnabledSwingHelper(this.gridButtons, selectedNodes);
		// Earlier workers are not cancelled, and each one's done() sets the buttons with its own
		// result.
		setEnabledHelper.execute();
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
			// More than one selected node gives false, so the buttons are enabled.
			if (this.selectedNodes.size() > 1) {
				return false;
			}
			// allMatch is true for an empty stream, so a selection with no order providers also
			// disables the buttons.
			boolean isOnlyMLSLegSelected = this.selectedNodes.orderCalculatorProviderStream()
					.map(c -> c.getOrderMessage())
					.allMatch(m -> Multileg.isTail(Multileg.MLS, m));

			return isOnlyMLSLegSelected;
		}

		@Override
		protected void done() {
			try {
				boolean isOnlyMLSLegSelected = get();
				for (GridButton gridButton : this.gridButtons) {
					// Inverted: an MLS-tail-only selection turns the buttons off.
					gridButton.setEnabled(!isOnlyMLSLegSelected);
				}
			} catch (InterruptedException | ExecutionException e) {
				e.printStackTrace();
			}
		}
	}
}
