/*
 * Area above the basket tables that uses a CardLayout to show one of four top panels, chosen by
 * the node selected in the basket explorer. All slice nodes share one panel and all execution
 * nodes share another, so a BasketTopPanelState per node ID keeps each node's filter setting. The
 * panel's state is saved when its node is deselected and restored when a node is selected. The
 * view also listens for order-entry messages and refreshes the entry components and table
 * structures when certain message IDs arrive.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;
import com.rentazo.fa.data.oe.basket.ExecutionBasketEntryTreeNode;
import com.rentazo.fa.data.oe.basket.SliceBasketEntryTreeNode;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.util.ScaleUtil;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JPanel;

public class BasketTopView extends JPanel implements BasketSliceAddedListener, BasketExecutionAddedRemovedListener, BasketSelectionChangedListener, OEMessageReceivedHandler<OEMessageReceivedEvent>
{
    /**
     * This one scaled height is used for both the minimum and the preferred height.
     */
    protected static final int PANEL_HEIGHT = ScaleUtil.deriveSize(200);

    protected CardLayout cardLayout;
    protected JPanel mainPanel;

    protected BasketExplorerView basketExplorerView;
    protected BlotterTopPanel blotterPanel;
    protected BlotterSummaryTopPanel blotterSummaryPanel;
    protected SliceTopPanel slicePanel;
    protected ExecutionWaveTopPanel executionWaveTopPanel;

    /**
     * One state per slice or execution node ID. New states start with the allSelected mask.
     */
    protected Map<String, BasketTopPanelState> topPanelStateMap = new HashMap<String, BasketTopPanelState>();
    /**
     * Maps each card name to its panel, so a panel can be found by the name CardLayout shows.
     */
    protected Map<String, BasketTopPanel> allPanels = new Hashtable<String, BasketTopPanel>();
    // tableID -> basketTopPanel map

    protected int allSelected = 127;

    private OEMessageReceivedListener<?> messageListener;

    /**
     * The node shown before the next selection change. Its state is saved when the selection moves
     * away from it.
     */
    protected BasketEntryTreeNode currentSelectedNode;

    /**
     * Panels must exist before the listeners are added, because selection changes go straight to
     * the cards.
     */
    public BasketTopView(BasketExplorerView basketExplorerView)
    {
        this.basketExplorerView = basketExplorerView;
        addComponents();
        addListeners();
    }

    protected void addComponents()
    {
        cardLayout = new CardLayout();
        mainPanel = new JPanel(cardLayout);

        createStartingPanels();
    }

    /**
     * Builds the four cards and registers for order-entry messages through
     * OEMessageReceivedListener.
     */
    protected void createStartingPanels()
    {
        blotterPanel = new BlotterTopPanel(basketExplorerView);
        blotterSummaryPanel = new BlotterSummaryTopPanel(basketExplorerView);
        slicePanel = new SliceTopPanel(basketExplorerView);
        executionWaveTopPanel = new ExecutionWaveTopPanel(basketExplorerView);

        addPanel(blotterPanel, "b");
        addPanel(blotterSummaryPanel, "bs");
        addPanel(slicePanel, "s");
        addPanel(executionWaveTopPanel, "e");

        setLayout(new BorderLayout());
        add(mainPanel, BorderLayout.CENTER);

        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
    }

    /**
     * Adds the panel to both the card container and the lookup map under the same name, so the two
     * stay in step.
     */
    private void addPanel(BasketTopPanel inPanel, String tableID)
    {
        mainPanel.add(inPanel, tableID);
        allPanels.put(tableID, inPanel);
    }

    private void removePanel(BasketTopPanel inPanel, String tableID)
    {
        mainPanel.remove(inPanel);
        allPanels.remove(tableID);
    }

    protected void addListeners()
    {
        basketExplorerView.addSliceAddedListener(this);
        basketExplorerView.addExecutionAddedListener(this);
        basketExplorerView.addSelectionChangedListener(this);
    }

    /**
     * Puts a fresh state under the node's ID, replacing any earlier state for the same ID.
     */
    public void sliceAdded(BasketEntryTreeNode sliceNode)
    {
        BasketTopPanelState basketTopPanelState = new BasketTopPanelState();
        basketTopPanelState.setFilterMask(allSelected);
        topPanelStateMap.put(sliceNode.getID(), basketTopPanelState);
    }

    public void executionAdded(BasketEntryTreeNode executionNode)
    {
        BasketTopPanelState basketTopPanelState = new BasketTopPanelState();
        basketTopPanelState.setFilterMask(allSelected);
        topPanelStateMap.put(executionNode.getID(), basketTopPanelState);
    }

    public void executionRemoved(BasketEntryTreeNode executionNode)
    {
        topPanelStateMap.remove(executionNode.getID());
    }

    /**
     * Example: moving from slice X to execution Y saves the "s" panel's filter into X's state,
     * restores Y's state into the "e" panel, and shows the "e" card. For other node types the
     * node's own ID is used as the card name. CardLayout.show does nothing if no card has that
     * name.
     */
    public void selectionChanged(BasketEntryTreeNode selectedNode)
    {
        // if currentSelectedNode is a Slice or an Execution, save the current BasketTopPanelState
        if (currentSelectedNode instanceof SliceBasketEntryTreeNode || currentSelectedNode instanceof ExecutionBasketEntryTreeNode)
        {
            BasketTopPanelState basketTopPanelState = topPanelStateMap.get(currentSelectedNode.getID());

            // A node selected before any add event has no state yet, so one is created to give the
            // save a target.
            if (basketTopPanelState == null)
            {
                basketTopPanelState = new BasketTopPanelState();
                basketTopPanelState.setFilterMask(allSelected);
                topPanelStateMap.put(currentSelectedNode.getID(), basketTopPanelState);
            }

            String panelID = currentSelectedNode.getID();
            if (currentSelectedNode instanceof SliceBasketEntryTreeNode)
            {
                panelID = "s";
            }
            else if (currentSelectedNode instanceof ExecutionBasketEntryTreeNode)
            {
                panelID = "e";
            }
            BasketTopPanel basketTopPanel = allPanels.get(panelID);
            if (basketTopPanel != null)
            {
                basketTopPanel.saveState(basketTopPanelState);
            }
        }

        // only if selectedNode is a Slice or an Execution, restore the BasketTopPanelState
        String panelID = selectedNode.getID();
        if (selectedNode instanceof SliceBasketEntryTreeNode)
        {
            panelID = "s";
        }
        else if (selectedNode instanceof ExecutionBasketEntryTreeNode)
        {
            panelID = "e";
        }
        // States are restored only for slice and execution nodes, and only when both the panel and
        // the saved state exist.
        if (selectedNode instanceof SliceBasketEntryTreeNode || selectedNode instanceof ExecutionBasketEntryTreeNode)
        {
            BasketTopPanel newBasketTopPanel = allPanels.get(panelID);
            BasketTopPanelState basketTopPanelState = topPanelStateMap.get(selectedNode.getID());
            if (newBasketTopPanel != null && basketTopPanelState != null)
            {
                newBasketTopPanel.restoreState(basketTopPanelState);
            }
        }

        // currentSelectedNode is updated last, so the next call saves the node being shown now.
        cardLayout.show(mainPanel, panelID);
        currentSelectedNode = selectedNode;
    }

    public Dimension getMinimumSize()
    {
        return new Dimension(ScaleUtil.deriveSize(50), PANEL_HEIGHT);
    }

    public Dimension getPreferredSize()
    {
        Dimension returnDim = super.getPreferredSize();
        returnDim.height = PANEL_HEIGHT;
        return returnDim;
    }

    /**
     * Cleans up the selected node and all four panels, then drops the references. Any later
     * selection or message call on this view would then fail.
     */
    public void cleanup()
    {
        if (currentSelectedNode != null)
        {
            currentSelectedNode.cleanup();
        }
        blotterPanel.cleanup();
        blotterSummaryPanel.cleanup();
        slicePanel.cleanup();
        executionWaveTopPanel.cleanup();

        currentSelectedNode = null;
        blotterPanel = null;
        blotterSummaryPanel = null;
        slicePanel = null;
        executionWaveTopPanel = null;
        basketExplorerView = null;

        topPanelStateMap.clear();
        topPanelStateMap = null;

        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        messageListener = null;
    }

    /**
     * Only the three message IDs listed trigger a refresh. All other messages are ignored.
     */
    public void handleMessage(OEMessageReceivedEvent event)
    {
        OEMessage message = event.getMessage();

        switch (message.getID())
        {
            case 7:case 65:case 72:
                updateOEComponentsAndTableDropDowns();
                break;
        }
    }

    /**
     * Sets up the blotter panel's order-entry components again, then asks every table in the
     * explorer's card table to fire a structure change. This step is skipped when no card table
     * exists.
     */
    protected void updateOEComponentsAndTableDropDowns()
    {
        blotterPanel.getEntryChanger().setupOEComponents();          
        BasketCardTable basketCardTable = basketExplorerView.getBasketCardTable();
        if (basketCardTable != null)
        {
            Iterator<BasketTable> iterator = basketCardTable.getTableIterator();
            while (iterator.hasNext())
            {
                BasketTable table = iterator.next();
                table.fireTableStructureChanged();
            }
        }
    }    
}
