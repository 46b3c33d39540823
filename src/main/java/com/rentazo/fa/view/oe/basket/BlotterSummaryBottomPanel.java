/*
 * Lays out two summary panels side by side at the west edge, one totaling filled quantities and
 * one totaling sent quantities. Both read the same BlotterSummaryTable, taken from the explorer
 * view's card table. With a null view nothing is added, and cleanup stops both panels' refresh
 * timers and drops them.
 */
package com.rentazo.fa.view.oe.basket;

import java.awt.BorderLayout;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * Bottom summary panel for the Blotter view
 */
public class BlotterSummaryBottomPanel extends BasketBottomPanel {

	protected BasketExplorerView basketExplorerView;
	protected BlotterSummaryItemsPanel executedItemsSummaryPanel;
	protected BlotterSummarySentItemsPanel blotterSummarySentItemsPanel;

	public BlotterSummaryBottomPanel(BasketExplorerView basketExplorerView) {
		this.basketExplorerView = basketExplorerView;
		addComponents();

	}
	protected void addComponents() {
		setLayout(new BorderLayout());
		if (basketExplorerView != null) {
			JPanel summaryPanel = new JPanel();
			BoxLayout boxLayout = new BoxLayout(summaryPanel, BoxLayout.X_AXIS);
			summaryPanel.setLayout(boxLayout);
			BasketCardTable cardTable = basketExplorerView.getBasketCardTable();
			BlotterSummaryTable table = (BlotterSummaryTable)cardTable.getBlotterSummaryTable();
			executedItemsSummaryPanel = new BlotterSummaryItemsPanel(table);
			summaryPanel.add(executedItemsSummaryPanel);
			// A 10-pixel gap keeps the two titled boxes apart.
			summaryPanel.add(Box.createHorizontalStrut(10));
			blotterSummarySentItemsPanel = new BlotterSummarySentItemsPanel(table);
			summaryPanel.add(blotterSummarySentItemsPanel);
			add(summaryPanel, BorderLayout.WEST);
 		}
	}
	
	public void cleanup() {
		// Both panels are created together, so checking one covers both, and nulling them makes a
		// second cleanup call do nothing.
		if (executedItemsSummaryPanel != null) {
			executedItemsSummaryPanel.cleanup();
			executedItemsSummaryPanel = null;
			blotterSummarySentItemsPanel.cleanup();
			blotterSummarySentItemsPanel = null;
		}
	}
}
