/*
 * Shows one filter panel above the basket explorer and keeps a separate filter state for each
 * slice or execution node. On each selection change, the filter of the node being left is saved
 * into topPanelStateMap under that node's ID. The state stored for the newly selected node, if
 * there is one, is then restored into the panel. Panels are looked up by key: slice nodes use "s"
 * and execution nodes use "e", and all three keys map to the same panel instance. The view
 * registers for OE message events when it is built and removes the registration in cleanup.
 */
package com.rentazo.fa.view.oe.nbasket;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;
import com.rentazo.fa.data.oe.basket.ExecutionBasketEntryTreeNode;
import com.rentazo.fa.data.oe.basket.SliceBasketEntryTreeNode;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JPanel;

public class NBasketTopView extends JPanel implements NBasketSelectionChangedListener, OEMessageReceivedHandler<OEMessageReceivedEvent> {

    private NBasketExplorerView basketExplorerView;
    private NBFilterPanel filterParentPanel;

    /**
     * States are keyed by node ID and created when a slice or execution node is first left.
     */
    private Map<String, NBasketTopPanelState> topPanelStateMap = new HashMap<>(); //all the saved states
    private Map<String, NBFilterPanel> allPanels = new Hashtable<>(); //all the views
    /**
     * Mask given to each newly created state before the panel saves into it.
     */
    private int allSelected = 127;

    private OEMessageReceivedListener<?> messageListener;
    private BasketEntryTreeNode currentSelectedNode;

	public NBasketTopView(NBasketExplorerView basketExplorerView) {
        this.basketExplorerView = basketExplorerView;
        addComponents();
        addListeners();
    }

    private void addComponents() {
        setLayout(new BorderLayout());
        filterParentPanel = new NBFilterPanel(basketExplorerView);

        allPanels.put("bs", filterParentPanel);
        allPanels.put("s", filterParentPanel);
        allPanels.put("e", filterParentPanel);
        add(filterParentPanel);
    }

    private void addListeners() {
        messageListener = OEMessageReceivedListener.newListener(this, this);
        EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
    }

    /**
     * selectedNode must not be null, since its ID is read unconditionally. Example: select slice
     * A, then B, then A. Leaving A saves its filter under A's ID, and B has no state, so the panel
     * keeps A's filter; leaving B saves under B's ID, and returning to A restores A's saved
     * filter.
     */
    @Override
	public void selectionChanged(BasketEntryTreeNode selectedNode) {

        if (currentSelectedNode instanceof SliceBasketEntryTreeNode ||
            currentSelectedNode instanceof ExecutionBasketEntryTreeNode) {
            NBasketTopPanelState basketTopPanelState = topPanelStateMap.get(currentSelectedNode.getID());

            // The state is created before saving, so a node that has been left once always has a
            // state to restore later.
            if (basketTopPanelState == null) {
                basketTopPanelState = new NBasketTopPanelState();
                basketTopPanelState.setFilterMask(allSelected);
                topPanelStateMap.put(currentSelectedNode.getID(), basketTopPanelState);
            }

            String panelID = currentSelectedNode.getID();
            // Inside this block the key always becomes "s" or "e", never the node ID.
            if (currentSelectedNode instanceof SliceBasketEntryTreeNode) {
                panelID = "s";
            } else if (currentSelectedNode instanceof ExecutionBasketEntryTreeNode) {
                panelID = "e";
            }
            NBFilterPanel basketTopPanel = allPanels.get(panelID);
            if (basketTopPanel != null) {
                basketTopPanel.saveState(basketTopPanelState);
            }
        }

        // Other node types would use their own ID as the key, but the lookup below runs only for
        // slice and execution nodes.
        String panelID = selectedNode.getID();
        if (selectedNode instanceof SliceBasketEntryTreeNode) {
            panelID = "s";
        } else if (selectedNode instanceof ExecutionBasketEntryTreeNode) {
            panelID = "e";
        }

        if (selectedNode instanceof SliceBasketEntryTreeNode ||
            selectedNode instanceof ExecutionBasketEntryTreeNode) {
            NBFilterPanel newBasketTopPanel = allPanels.get(panelID);

            NBasketTopPanelState basketTopPanelState = topPanelStateMap.get(selectedNode.getID());

            // A node with no saved state leaves the panel showing the previous node's filter.
            if (newBasketTopPanel != null && basketTopPanelState != null) {
                newBasketTopPanel.restoreState(basketTopPanelState);
            }
        }

        // Remembered so the next call can save this node's filter.
        currentSelectedNode = selectedNode;
    }

    /**
     * Also cleans up the last selected node and drops the state map; selectionChanged must not be
     * called afterwards, since topPanelStateMap is then null.
     */
    public void cleanup() {

        if (currentSelectedNode != null) {
            currentSelectedNode.cleanup();
        }

        currentSelectedNode = null;
        basketExplorerView = null;

        if (topPanelStateMap != null) {
            topPanelStateMap.clear();
        }

        topPanelStateMap = null;

        EventRegistry.removeListener("OEMessageReceivedEvent", this);
        messageListener = null;

    }

    @Override
	public void handleMessage(OEMessageReceivedEvent event) {
        OEMessage message = event.getMessage();
        // The switch has only a default branch, so every message is ignored here.
        switch (message.getID()) {
            default:
                return;
        }
    }
}
