/*
 * Callback receiving the basket tree node that has just been selected.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;

public interface NBasketSelectionChangedListener
{
  void selectionChanged( BasketEntryTreeNode selectedNode );
}
