/*
 * Lets an implementer write its settings into, and read them back from, an NBasketTopPanelState.
 */
package com.rentazo.fa.view.oe.nbasket;

public interface NBasketSideFilterable
{
  public void saveState(NBasketTopPanelState state);
  public void restoreState(NBasketTopPanelState state);
}
