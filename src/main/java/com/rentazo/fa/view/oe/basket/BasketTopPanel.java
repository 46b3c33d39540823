/*
 * Top panel for one basket view. It places an order-side filter panel at its top-right and
 * forwards saving and restoring of filter state to that panel. The constructor only stores the
 * explorer view, so addComponents must run before the panel shows anything or handles state.
 */
package com.rentazo.fa.view.oe.basket;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class BasketTopPanel extends JPanel
{
    protected BasketExplorerView basketExplorerView;

    /**
     * The same filter panel is held twice: as BasketSideFilterable for saving and restoring state,
     * and as a JPanel for layout.
     */
    protected BasketSideFilterable filterablePanel; // this panel is the "filterable" panel that is currently being shown
    protected JPanel filterPanel;

    protected JPanel eastPanel = new JPanel(new BorderLayout()); // the panel on the east subpanel

    public BasketTopPanel(BasketExplorerView basketExplorerView)
    {
        this.basketExplorerView = basketExplorerView;
    }

    /**
     * saveState and restoreState rely on filterablePanel, which is set only here through
     * addFilterPanel.
     */
    protected void addComponents()
    {
        setLayout(new BorderLayout());

        addFilterPanel();
    }

    /**
     * The filter panel sits at the east of a wrapper, the wrapper at the north of eastPanel, and
     * eastPanel at this panel's east. The result pins the filter to the top-right corner.
     */
    protected void addFilterPanel()
    {
        BasketOrderSideFilterPanel basketOrderSideFilterPanel = new BasketOrderSideFilterPanel(basketExplorerView);
        filterablePanel = basketOrderSideFilterPanel;
        filterPanel = basketOrderSideFilterPanel;

        JPanel filterParentPanel = new JPanel(new BorderLayout());
        filterParentPanel.add(filterPanel, BorderLayout.EAST);

        eastPanel.add(filterParentPanel, BorderLayout.NORTH);
        add(eastPanel, BorderLayout.EAST);
    }

    public void saveState(BasketTopPanelState basketTopPanelState)
    {
        filterablePanel.saveState(basketTopPanelState);
    }

    public void restoreState(BasketTopPanelState basketTopPanelState)
    {
        filterablePanel.restoreState(basketTopPanelState);
    }

    /**
     * Drops only the explorer view reference. The filter panel stays attached.
     */
    public void cleanup()
    {
        basketExplorerView = null;
    }
}
