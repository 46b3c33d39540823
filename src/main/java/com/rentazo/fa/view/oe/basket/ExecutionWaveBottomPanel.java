/*
 * Fills the bottom of a basket view with one change-order panel bound to the view's execution
 * table, and releases that panel on cleanup.
 */
package com.rentazo.fa.view.oe.basket;

import java.awt.BorderLayout;

public class ExecutionWaveBottomPanel extends BasketBottomPanel {

	protected BasketExplorerView basketExplorerView;
	protected ExecutionWaveChangeOrderPanel changePanel;
	
	public ExecutionWaveBottomPanel(BasketExplorerView basketExplorerView) {
		super();
		this.basketExplorerView = basketExplorerView;
		addComponents();
	}

	protected void addComponents() {
		this.setLayout(new BorderLayout());
		if (basketExplorerView != null) {
			// The view supplies both itself and its execution table; with no view the panel stays
			// empty.
			changePanel = new ExecutionWaveChangeOrderPanel(basketExplorerView, basketExplorerView.getBasketCardTable().getExecutionTable());
			this.add(changePanel, BorderLayout.CENTER);
		}
	}
	
//---- Cleanup --------------------------------------------------------------

	public void cleanup() {
		// changePanel is only created when a view was given
		if (changePanel != null) {
			changePanel.cleanup();
		}
		// Dropping the reference lets the change panel be collected.
		changePanel = null;
	}

}
