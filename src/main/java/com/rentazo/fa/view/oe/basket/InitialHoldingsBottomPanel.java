/*
 * A basket bottom panel that holds the explorer view and an import modifier panel, whose cleanup
 * delegates to that panel and then drops the reference.
 */
package com.rentazo.fa.view.oe.basket;

public class InitialHoldingsBottomPanel extends BasketBottomPanel {

    protected BasketExplorerView basketExplorerView;
    protected ImportTableModifierPanel importTableModifierPanel;


    public InitialHoldingsBottomPanel(BasketExplorerView basketExplorerView) {
        this.basketExplorerView = basketExplorerView;
        addComponents();
    }


    protected void addComponents() {

    }


    public void cleanup() {
        importTableModifierPanel.cleanup();
        importTableModifierPanel = null;
    }
}
