package com.rentazo.fa.view.action;

import java.util.EventListener;

/**
 * This is the listener interface for receiving order leg changes that affect other components.
 */
public interface OrderLegChangeListener extends EventListener
{
    /**
     * Called when an order leg has changed.
     */
    public void orderLegChanged(OrderLegChangedEvent e);
}
