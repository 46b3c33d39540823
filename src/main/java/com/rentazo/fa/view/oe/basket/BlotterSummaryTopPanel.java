/*
 * Adds a BlotterSummaryTotals panel, built on the explorer view's BlotterSummaryTable, to the west
 * side of the basket top panel after the parent's own components, and cleanup releases it. With a
 * null view only the parent's components appear.
 */
package com.rentazo.fa.view.oe.basket;

import java.awt.BorderLayout;

public class BlotterSummaryTopPanel extends BasketTopPanel {

	BlotterSummaryTotals blotterSummaryTotals;
	
	public BlotterSummaryTopPanel(BasketExplorerView basketExplorerView) {
		super(basketExplorerView);
		addComponents();
	}
	
	protected void addComponents() {
		super.addComponents();
		if (basketExplorerView != null) {
			BasketCardTable cardTable = basketExplorerView.getBasketCardTable();
			BlotterSummaryTable table = (BlotterSummaryTable)cardTable.getBlotterSummaryTable();
			blotterSummaryTotals = new BlotterSummaryTotals(table);
			add(blotterSummaryTotals,BorderLayout.WEST);
 		}
	}
	
	/**
	 * The null check and reset make repeated cleanup calls harmless.
	 */
	public void cleanup() {
		if (blotterSummaryTotals != null) {
			blotterSummaryTotals.cleanup();
			blotterSummaryTotals = null;
		}
	}
	
}
