package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketConstants;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class SliceTopPanel extends BasketTopPanel {
	/**
	 * An Entry Changer.
	 */
	protected BlotterEntryChanger entryChanger;

	/**
	 * Advanced Order entry panel.
	 */
	protected BlotterEntryChangerAdvanced entryAdvancedChanger;

	/**
	 * Constructs SliceTopPanel object.
	 *
	 * @param basketExplorerView A particular Basket Explorer
	 */
	public SliceTopPanel(BasketExplorerView basketExplorerView) {
		super(basketExplorerView);

		addComponents();
	}

	/**
	 * Create all the components and place and adds them to the layout
	 */
	protected void addComponents() {
		super.addComponents();

		// Both changers edit the slice table, not the basket's main table.
		entryChanger = new BlotterEntryChanger(basketExplorerView, basketExplorerView.getBasketCardTable().getSliceTable());
		entryChanger.setOrderSizeID(BasketConstants.ORDER_SIZE);
		// Called with null before any slice exists, so sliceAdded has to accept a null argument.
		entryChanger.sliceAdded(null);

		JPanel entryChangerParentPanel = new JPanel(new BorderLayout());
		// Placed SOUTH of a wrapper so the changer sits at the bottom of the west region instead
		// of stretching.
		entryChangerParentPanel.add(entryChanger, BorderLayout.SOUTH);
		add(entryChangerParentPanel, BorderLayout.WEST);

		entryAdvancedChanger = new BlotterEntryChangerAdvanced(basketExplorerView, basketExplorerView.getBasketCardTable().getSliceTable());
		eastPanel.add(entryAdvancedChanger, BorderLayout.SOUTH);
	}

	public void cleanup() {
		super.cleanup();
		entryChanger.getParent().remove(entryChanger);
		entryChanger.cleanup();
		// entryChanger is null after this, so cleanup must not run twice.
		entryChanger = null;
	}
}
