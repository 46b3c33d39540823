/*
 * Basket top panel for initial holdings: it places an InitialHoldingsEntryChanger on the west side
 * and a side filter panel on the east side. Callers reach the changer through getEntryChanger, for
 * example to hand it a table.
 */
package com.rentazo.fa.view.oe.basket;

import java.awt.BorderLayout;

public class InitialHoldingsTopPanel extends BasketTopPanel {

    protected InitialHoldingsEntryChanger initialHoldingsEntryChanger;

    public InitialHoldingsTopPanel(BasketExplorerView basketExplorerView) {
        super(basketExplorerView);
        addComponents();
    }

    @Override
    protected void addComponents() {
        super.addComponents();
        initialHoldingsEntryChanger = new InitialHoldingsEntryChanger(basketExplorerView);
        add(initialHoldingsEntryChanger, BorderLayout.WEST);
    }

    @Override
    protected void addFilterPanel() {
        BasketSideFilterPanel basketSideFilterPanel = new BasketSideFilterPanel(basketExplorerView);
        // The same side filter panel fills both roles the superclass keeps, as the filterable
        // panel and as the displayed filter panel.
        filterablePanel = basketSideFilterPanel;
        filterPanel = basketSideFilterPanel;
        add(filterPanel, BorderLayout.EAST);
    }

    /**
     * After cleanup, getEntryChanger returns null.
     */
    public void cleanup() {
        initialHoldingsEntryChanger.cleanup();
        initialHoldingsEntryChanger = null;
    }

    /**
     * @return the initial holdings entry changer
     */
    public InitialHoldingsEntryChanger getEntryChanger() {
        return initialHoldingsEntryChanger;
    }
}
