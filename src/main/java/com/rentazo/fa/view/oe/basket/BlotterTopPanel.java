/*
 * Extends the shared basket top panel with two editors bound to the blotter table. A basic changer
 * sits at the bottom left, and an advanced changer sits at the bottom of the inherited east panel.
 * addComponents relies on basketExplorerView and eastPanel from the superclass. cleanup detaches
 * and drops only the basic changer.
 */
package com.rentazo.fa.view.oe.basket;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class BlotterTopPanel extends BasketTopPanel {
	protected BlotterEntryChanger entryChanger;
	protected BlotterEntryChangerAdvanced entryAdvancedChanger;

	// constructor for blotter top panel
	public BlotterTopPanel(BasketExplorerView inBasketExplorerView) {
		super(inBasketExplorerView);

		addComponents();

	} // end of constructor

	protected void addComponents() {
		super.addComponents();

		basketExplorerView.getBasketCardTable().getBlotterTable();

		entryChanger = new BlotterEntryChanger(basketExplorerView, basketExplorerView.getBasketCardTable()
				.getBlotterTable());

		JPanel entryChangerParentPanel = new JPanel(new BorderLayout());
		// The BorderLayout wrapper keeps the changer at its preferred height, pinned to the bottom
		// of the west area.
		entryChangerParentPanel.add(entryChanger, BorderLayout.SOUTH);
		add(entryChangerParentPanel, BorderLayout.WEST);

		entryAdvancedChanger = new BlotterEntryChangerAdvanced(basketExplorerView, basketExplorerView
				.getBasketCardTable().getBlotterTable());
		eastPanel.add(entryAdvancedChanger, BorderLayout.SOUTH);
	} // end of addComponents

	public void cleanup() {
		entryChanger.cleanup();
		// This removes the changer from its wrapper panel, not from this panel.
		entryChanger.getParent().remove(entryChanger);
		entryChanger = null;
	}

	public BlotterEntryChanger getEntryChanger() {
		return entryChanger;
	}
} // end of BlotterTopPanel class
