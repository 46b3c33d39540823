package com.rentazo.fa.view;

import javax.swing.JComponent;

/**
 * Listener notified of drag and drop transfers.
 */
public interface DNDListener
{
    /**
     * Called when items are dropped on a component other than the drag source.
     */
    void addItemsToDestination(JComponent comp);

    /**
     * Called after an export ends, unless the drop was onto the source.
     */
    void removeItemsFromSource();
}
