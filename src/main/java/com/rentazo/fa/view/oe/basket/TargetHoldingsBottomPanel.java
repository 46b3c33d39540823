/*
 * A bottom panel for target holdings that stores the explorer view and runs an empty addComponents
 * hook; cleanup releases the import table modifier panel when one is set.
 */
package com.rentazo.fa.view.oe.basket;

public class TargetHoldingsBottomPanel extends BasketBottomPanel {
	protected BasketExplorerView basketExplorerView;

	protected ImportTableModifierPanel importTableModifierPanel;

	public TargetHoldingsBottomPanel(BasketExplorerView basketExplorerView) {
		this.basketExplorerView = basketExplorerView;

		addComponents();
	}

	/**
	 * Adds nothing; subclasses can override it to place components.
	 */
	protected void addComponents() {
	}

	public void cleanup() {
		if (importTableModifierPanel != null) {
			importTableModifierPanel.cleanup();
		}
		importTableModifierPanel = null;
	}
}
