package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;

import java.awt.BorderLayout;

/**
 * This is the bottom panel for slice blotters.
 */
public class SliceBottomPanel extends BasketBottomPanel
{
    protected BasketBottomView basketBottomView;
    protected BasketExplorerView basketExplorerView;    // the BasketExplorerView, may be null
    /**
     * Null when there is no explorer view; selectionChanged and cleanup check for this.
     */
    protected SliceExecutePanel executePanel;

    protected BlotterBrokerStrategySettingsPanel blotterBrokerStrategySettingsPanel;

    /**
     * Constructor
     * @param basketExplorerView  the BasketExplorerView
     * @param basketBottomView  the BasketBottomView
     */
    public SliceBottomPanel(BasketExplorerView basketExplorerView, BasketBottomView basketBottomView)
    {
        this.basketExplorerView = basketExplorerView;
        this.basketBottomView = basketBottomView;
        addComponents();
    }

    /**
     * Add the components to the panel
     */
    protected void addComponents()
    {
        setLayout(new BorderLayout());

        // Without an explorer view the panel stays empty, because both subpanels work on its slice
        // table.
        if (basketExplorerView != null)
        {
            // execute panel depends on the input explorer view to access the properties of the table
            executePanel = new SliceExecutePanel(basketExplorerView, basketExplorerView.getBasketCardTable().getSliceTable());
            add(executePanel, BorderLayout.CENTER);

            BasketCardTable cardTable = basketExplorerView.getBasketCardTable();
            BasketTable table = cardTable.getSliceTable();

            // The settings panel and the execute panel both act on the same slice table.
            blotterBrokerStrategySettingsPanel = new BlotterBrokerStrategySettingsPanel(table, basketBottomView);
            add(blotterBrokerStrategySettingsPanel, BorderLayout.NORTH);

        }
    }

    /**
     * Custom selectionChanged() method
     * @param basketEntryNode the BasketEntryTreeNode
     */
    @Override
    public void selectionChanged(BasketEntryTreeNode basketEntryNode)
    {
        // Only the execute panel's buttons depend on the selection; the node itself is not used.
        if (executePanel != null)
            executePanel.adjustButtons();
    }

    public void cleanup()
    {
        if (executePanel != null)
            executePanel.cleanup();
        // Nulling the field makes a second cleanup call do nothing.
        executePanel = null;
    }
}
