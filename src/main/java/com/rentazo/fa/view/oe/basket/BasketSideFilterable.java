/*
 * Saves and restores a panel's filter settings through BasketTopPanelState.
 */
package com.rentazo.fa.view.oe.basket;

public interface BasketSideFilterable {

	public void saveState(BasketTopPanelState basketTopPanelState);

	public void restoreState(BasketTopPanelState basketTopPanelState);
}
