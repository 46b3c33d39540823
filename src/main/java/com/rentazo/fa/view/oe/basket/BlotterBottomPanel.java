/*
 * Builds the blotter's bottom panel. When an explorer view is given, it takes the blotter table
 * from the explorer's card table and builds four sub-panels around it. Import/export controls go
 * east, execution in the center, a selected-items summary west, and broker strategy settings
 * across the top. cleanup releases those sub-panels.
 */
package com.rentazo.fa.view.oe.basket;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class BlotterBottomPanel extends BasketBottomPanel
{
    protected BasketExplorerView       basketExplorerView;
    protected BasketBottomView         basketBottomView;
    protected ImportTableModifierPanel importTableModifierPanel;
    protected BlotterExecutePanel            blotterExecutePanel;
    protected SelectedItemsSummaryPanel selectedItemsSummaryPanel;
    protected BlotterBrokerStrategySettingsPanel blotterBrokerStrategySettingsPanel;

    public BlotterBottomPanel( BasketExplorerView basketExplorerView,
                               BasketBottomView basketBottomView )
    {
        // Both fields must be set before addComponents runs, because it reads them.
        this.basketExplorerView = basketExplorerView;
        this.basketBottomView = basketBottomView;
        addComponents();
    }

    /**
     * Construction of the UI components.
     */
    protected void addComponents()
    {
        setLayout( new BorderLayout() );

        // With a null explorer view the panel stays empty and every sub-panel field stays null.
        if( basketExplorerView != null )
        {
            JPanel mainPanel = new JPanel( new BorderLayout() );

            // Add the import/export panel
            BasketCardTable cardTable = basketExplorerView.getBasketCardTable();
            // All four sub-panels receive this one blotter table.
            BlotterTable table = ( BlotterTable ) cardTable.getBlotterTable();
            importTableModifierPanel = new ImportTableModifierPanel( basketExplorerView, table, false, true );
            mainPanel.add( importTableModifierPanel, BorderLayout.EAST );

            // Add the execute panel
            blotterExecutePanel = new BlotterExecutePanel( basketExplorerView, table );
            mainPanel.add( blotterExecutePanel, BorderLayout.CENTER );

            // Add the selected items summary panel
            selectedItemsSummaryPanel = new SelectedItemsSummaryPanel( table );
            mainPanel.add( selectedItemsSummaryPanel, BorderLayout.WEST );
            add( mainPanel, BorderLayout.CENTER );

            // Add the broker strategy settings panel
            blotterBrokerStrategySettingsPanel = new BlotterBrokerStrategySettingsPanel(table, basketBottomView);
            // This sits in the outer panel's north, so it spans above all three panels held by
            // mainPanel.
            add( blotterBrokerStrategySettingsPanel, BorderLayout.NORTH );

        }
    }

    /**
     * Calls each sub-panel directly, so it must only follow a construction with a non-null
     * explorer view.
     */
    public void cleanup()
    {
        importTableModifierPanel.cleanup();
        blotterExecutePanel.cleanup();
        selectedItemsSummaryPanel.cleanup();
        blotterBrokerStrategySettingsPanel.cleanup();
        importTableModifierPanel = null;
        blotterExecutePanel = null;
        selectedItemsSummaryPanel = null;
    }
}
