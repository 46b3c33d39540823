/*
 * Callback interface for Swing list selection changes in a basket table.
 */
package com.rentazo.fa.view.oe.basket;

import javax.swing.event.ListSelectionEvent;

public interface BasketTableSelectionChangedListener
{
    public void selectionChanged(ListSelectionEvent e);
}
