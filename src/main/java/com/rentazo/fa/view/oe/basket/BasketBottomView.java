package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.BasketEntryTreeNode;
import com.rentazo.fa.data.oe.basket.ExecutionBasketEntryTreeNode;
import com.rentazo.fa.data.oe.basket.SliceBasketEntryTreeNode;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.Hashtable;
import java.util.Map;

import javax.swing.JPanel;

/**
 * The bottom pane of the Basket Explorer container. Shows the panel that
 * matches the node selected in the basket explorer.
 * 
 */

public class BasketBottomView extends JPanel implements BasketSliceAddedListener, BasketExecutionAddedRemovedListener, BasketSelectionChangedListener {
	// layout card info
	protected CardLayout cardLayout;
	protected JPanel mainPanel;
	// parent
	protected BasketExplorerView basketExplorerView = null;
	protected BlotterBottomPanel blotterPanel;
	protected BlotterSummaryBottomPanel blotterSummaryPanel;
	protected SliceBottomPanel sliceBottomPanel;
	protected ExecutionWaveBottomPanel executionWaveBottomPanel;
	/**
	 * The keys are also the CardLayout card names, so a node's ID has to match a key for its panel
	 * to be shown.
	 */
	protected Map<String, BasketBottomPanel> allPanels = new Hashtable<String, BasketBottomPanel>();

	// ==========================================================
	// Constructor
	// ==========================================================
	/**
	 * Constructor
	 * 
	 * @param basketExplorerView -
	 *            the basket view to which this belongs.
	 */
	public BasketBottomView(BasketExplorerView basketExplorerView) {
		super();
		this.basketExplorerView = basketExplorerView;
		this.addComponents();
		this.addListeners();
	}

	/**
	 * Add and layout components in this panel.
	 */
	protected void addComponents() {
		// create the card layout for showing each of the views
		cardLayout = new CardLayout();
		mainPanel = new JPanel(cardLayout);
		createStartingPanels();
	}

	/**
	 * This method is called by addComponents() in order to create all of the
	 * required bottom panels and add them to the allPanels Map.
	 */
	protected void createStartingPanels() {
		blotterPanel = new BlotterBottomPanel(basketExplorerView, this);
		blotterSummaryPanel = new BlotterSummaryBottomPanel(basketExplorerView);
		sliceBottomPanel = new SliceBottomPanel(basketExplorerView, this);
		executionWaveBottomPanel = new ExecutionWaveBottomPanel(basketExplorerView);
		// Panel keys: "b" blotter, "bs" blotter summary, "s" slice, "e" execution
		addPanel(blotterPanel, "b");
		addPanel(blotterSummaryPanel, "bs");
		addPanel(sliceBottomPanel, "s");
		addPanel(executionWaveBottomPanel, "e");
		// The layout is set after the cards are added, and the card panel fills the whole view.
		this.setLayout(new BorderLayout());
		this.add(mainPanel, BorderLayout.CENTER);
	}

	/**
	 * Allows easy addition of panels to allPanels Map. Also adds it to the Card
	 * Layout.
	 * 
	 * @param inPanel -
	 *            the BasketBottomPanel to add to the display
	 * @param tableID -
	 *            the name of the panel (key to allPanels Map)
	 */
	protected void addPanel(BasketBottomPanel inPanel, String tableID) {
		// The same string is used as the card name and the map key, so the two stay in step.
		mainPanel.add(inPanel, tableID);
		allPanels.put(tableID, inPanel);
	}

	/**
	 * Allows easy removal of panels from allPanels Map. Also removes it from the
	 * Card Layout.
	 * 
	 * @param inPanel -
	 *            the BasketBottomPanel to remove from the display
	 * @param tableID -
	 *            the name of the panel (key to allPanels Map)
	 */
	protected void removePanel(BasketBottomPanel inPanel, String tableID) {
		mainPanel.remove(inPanel);
		allPanels.remove(tableID);
	}

	/**
	 * Invoked when the panels need to regsiter listeners
	 */
	protected void addListeners() {
		basketExplorerView.addSliceAddedListener(this);
		// These registrations are needed for selection changes. Slice and execution events need no
		// action here.
		basketExplorerView.addExecutionAddedListener(this);
		basketExplorerView.addSelectionChangedListener(this);
	}

	public void sliceAdded(BasketEntryTreeNode sliceNode) {
	}

	public void executionAdded(BasketEntryTreeNode executionNode) {
	}

	public void executionRemoved(BasketEntryTreeNode executionNode) {
	}

	/**
	 * Select the corresponding card in the cardLayout based on which basket
	 * type has been selected. Implemented from BasketSelectionChangedListener
	 */
	public void selectionChanged(BasketEntryTreeNode selectedNode) {
		// For other node types, the node's own ID picks the panel directly.
		String panelID = selectedNode.getID();
		// if the basket type is a slice or Execution Wave, make an exception to
		// always show the sliceBottomPanel
		// or executionWaveBottomPanel.
		if (selectedNode instanceof SliceBasketEntryTreeNode) {
			panelID = "s";
		} else if (selectedNode instanceof ExecutionBasketEntryTreeNode) {
			panelID = "e";
		}
		// An ID with no matching panel changes nothing, and the current card stays visible.
		BasketBottomPanel basketBottomPanel = allPanels.get(panelID);
		if (basketBottomPanel != null) {
			// The panel is told about the selection before its card is shown.
			basketBottomPanel.selectionChanged(selectedNode);
			cardLayout.show(mainPanel, panelID);
		}
	}

	/**
	 * After cleanup, allPanels is null, so the view must not receive any more selection events.
	 */
	public void cleanup() {
		blotterPanel.cleanup();
		blotterSummaryPanel.cleanup();
		sliceBottomPanel.cleanup();
		executionWaveBottomPanel.cleanup();
		blotterPanel = null;
		blotterSummaryPanel = null;
		sliceBottomPanel = null;
		executionWaveBottomPanel = null;
		basketExplorerView = null;
		allPanels.clear();
		allPanels = null;
	}

	/**
	 * Overridden method for getting the minimum size of this panel for the
	 * purposes of divider setup.
	 */
	public Dimension getMinimumSize() {
		// This fixed minimum applies whatever the panels contain.
		return new Dimension(50, 200);
	}
}
