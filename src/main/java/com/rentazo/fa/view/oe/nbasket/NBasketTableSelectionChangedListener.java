/*
 * Callback for a table's selection changes, receiving the Swing ListSelectionEvent.
 */
package com.rentazo.fa.view.oe.nbasket;

import javax.swing.event.ListSelectionEvent;

public interface NBasketTableSelectionChangedListener {

  public void selectionChanged(ListSelectionEvent event);

}
