package com.rentazo.fa.view.oe.basket;

/**
 * This listener is called when entries in the basket table have been updated.
 */
public interface BasketEntriesUpdatedListener
{
    /**
     * The entries of the basket table have changed.
     */
    public void entriesUpdated();
}
