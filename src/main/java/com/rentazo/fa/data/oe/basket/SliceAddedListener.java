package com.rentazo.fa.data.oe.basket;

/**
 * Told when BasketData adds a slice to the blotter summary.
 */
public interface SliceAddedListener {
    void sliceAdded(SliceBasketEntryTreeNode sliceNode);
}
