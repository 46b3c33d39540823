/*
 * Places one NBasketOrderSideFilterPanel at the top of a border layout and forwards saving and
 * restoring of the top-panel state to it.
 */
package com.rentazo.fa.view.oe.nbasket;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class NBFilterPanel extends JPanel {
    private final NBasketOrderSideFilterPanel basketSideFilterable;

    public NBFilterPanel(NBasketExplorerView basketExplorerView) {
        basketSideFilterable = new NBasketOrderSideFilterPanel(basketExplorerView);

        setLayout(new BorderLayout());
        add(basketSideFilterable, BorderLayout.NORTH);
    }

    public void saveState(NBasketTopPanelState basketTopPanelState) {
        basketSideFilterable.saveState(basketTopPanelState);
    }

    public void restoreState(NBasketTopPanelState basketTopPanelState) {
        basketSideFilterable.restoreState(basketTopPanelState);
    }
}
