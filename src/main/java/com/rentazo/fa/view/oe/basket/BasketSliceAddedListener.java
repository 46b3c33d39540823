package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;

/**
 * Notified when a slice has been added.
 */
public interface BasketSliceAddedListener {

	/**
	 * Called with the node of the slice just added.
	 */
	public void sliceAdded(BasketEntryTreeNode basketEntryTreeNode);
}
