package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;

/**
 * Notified when the basket selection changes.
 */
public interface BasketSelectionChangedListener {

	/**
	 * Called with the node that is now selected.
	 */
	public void selectionChanged(BasketEntryTreeNode basketEntryTreeNode);
}
