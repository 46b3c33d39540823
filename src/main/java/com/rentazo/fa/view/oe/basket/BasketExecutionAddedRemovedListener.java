package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;

/**
 * Notified both when an execution is added and when one is removed for the entry a tree node
 * represents.
 */
public interface BasketExecutionAddedRemovedListener
{
    /**
     * An execution has been added.
     */
    public void executionAdded(BasketEntryTreeNode theBasketEntryTreeNode);

    /**
     * An execution has been removed.
     */
    public void executionRemoved(BasketEntryTreeNode theBasketEntryTreeNode);
}
