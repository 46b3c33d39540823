package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;

/**
 * This listener is called when an execution is added on a BasketEntry.
 */
public interface BasketExecutionAddedListener
{
    /**
     * An execution has been added for the entry this tree node represents.
     */
    public void executionAdded(BasketEntryTreeNode theBasketEntryTreeNode);
}
