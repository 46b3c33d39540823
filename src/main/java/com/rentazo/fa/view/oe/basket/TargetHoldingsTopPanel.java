/*
 * Extends the basket top panel by placing a TargetHoldingsEntryChanger on the west side and a side
 * filter panel on the east. The same filter object fills both filter fields.
 */
package com.rentazo.fa.view.oe.basket;

import java.awt.BorderLayout;

public class TargetHoldingsTopPanel extends BasketTopPanel {

    protected TargetHoldingsEntryChanger targetHoldingsEntryChanger;



    public TargetHoldingsTopPanel(BasketExplorerView basketExplorerView) {
        super(basketExplorerView);

        addComponents();
    }


    protected void addComponents() {
        super.addComponents();

        targetHoldingsEntryChanger = new TargetHoldingsEntryChanger(basketExplorerView);
        add(targetHoldingsEntryChanger, BorderLayout.WEST);
    }


    protected void addFilterPanel() {
        BasketSideFilterPanel basketSideFilterPanel = new BasketSideFilterPanel(basketExplorerView);
        filterablePanel = basketSideFilterPanel;
        filterPanel = basketSideFilterPanel;
        add(filterPanel, BorderLayout.EAST);
    }


    /**
     * Delegates cleanup to the entry changer and drops the reference, so getEntryChanger returns
     * null afterwards.
     */
    public void cleanup() {
        targetHoldingsEntryChanger.cleanup();
        targetHoldingsEntryChanger = null;
    }


    public TargetHoldingsEntryChanger getEntryChanger() {
        return targetHoldingsEntryChanger;
    }
}
