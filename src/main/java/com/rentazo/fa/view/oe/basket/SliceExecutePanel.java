/*
 * Shows two buttons, one that runs the selected rows of a slice and one that runs the whole slice,
 * both through the basket explorer view. A button press reaches actionPerformed, which tells the
 * buttons apart by their localized labels and passes the explorer's selected tree node to the
 * matching execute call. The panel also listens to the basket table's selection and re-evaluates
 * whether the execute-selected button is enabled on each change. cleanup drops the view and table
 * references.
 */
package com.rentazo.fa.view.oe.basket;

import com.rentazo.fa.data.oe.basket.SliceBasketEntryTreeNode;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.FontList;
import com.rentazo.fa.view.NPanel;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.event.ListSelectionEvent;

public class SliceExecutePanel
		extends JPanel
		implements ActionListener, BasketTableSelectionChangedListener {
	/**
	 * Declared before the label constants because static fields initialize in textual order; below
	 * them the bundle would still be null when they are read.
	 */
	protected static ResourceHandler theStringBundle =
					ResourceManager.getResourceHandler(
							"com.rentazo.fa.resources.lang.IdeaLinkBundle",
							IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	protected static final String EXECUTE_SELECTED_STRING = theStringBundle.getString("SEP_ExecuteSelected");
	protected static final String EXECUTE_ALL_STRING = theStringBundle.getString("SEP_ExecuteAll");

	protected static Font basketFont = FontList.getMasterList().getFont("Basket");
	protected JButton executeSelected = new JButton(EXECUTE_SELECTED_STRING);
	protected JButton executeAll = new JButton(EXECUTE_ALL_STRING);
	protected BasketTable table;
	protected BasketExplorerView basketExplorerView;

	public SliceExecutePanel(BasketExplorerView basketExplorerView, BasketTable table) {
		this.table = table;
		this.basketExplorerView = basketExplorerView;

		addComponents();

		// The listener is registered before the initial adjustButtons call, so the button state is
		// set at once and then kept current.
		table.addSelectionChangedListener(this);

		adjustButtons();
	}

	protected void addComponents() {
		executeSelected.setFont(basketFont);
		executeAll.setFont(basketFont);
		executeSelected.addActionListener(this);
		executeAll.addActionListener(this);

		executeSelected.setName("execute.selected.button");
		executeAll.setName("execute.all.button");

		// Three rows hold two buttons, leaving an empty third cell; the gaps are 5 pixels.
		JPanel mainPanel = new JPanel(new GridLayout(3, 1, 5, 5));
		mainPanel.add(executeSelected);
		mainPanel.add(executeAll);
		NPanel.addCentered(mainPanel, this);
	}

	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();

		// A JButton's action command defaults to its text, so the label acts as the command;
		// changing a button's text or action command would stop this match.
		if (EXECUTE_SELECTED_STRING.equals(command)) {
			// The cast expects the selected node to be a slice node; any other node type throws
			// ClassCastException.
			SliceBasketEntryTreeNode currentNode = (SliceBasketEntryTreeNode) basketExplorerView.getCurrentSelectedNode();
			basketExplorerView.executeSelectedItemsSlice(currentNode);
		} else if (EXECUTE_ALL_STRING.equals(command)) {
			SliceBasketEntryTreeNode currentNode = (SliceBasketEntryTreeNode) basketExplorerView.getCurrentSelectedNode();
			basketExplorerView.executeSlice(currentNode);
		}
	}

	protected void adjustButtons() {
		// Reads the table shown by the explorer's card table rather than the stored field; when
		// that is null the button keeps its state.
		BasketTable basketTable = basketExplorerView.getBasketCardTable().getCurrentTable();
		if (basketTable != null) {
			int[] selectedRows = basketTable.getSelectedRows();
			// Selected rows {2, 5} enable the button and an empty selection disables it;
			// executeAll is never changed here.
			boolean enable = selectedRows.length != 0;
			executeSelected.setEnabled(enable);
		}
	}

	public void selectionChanged(ListSelectionEvent e) {
		// Makes selection events that arrive after cleanup do nothing.
		if (basketExplorerView == null) {
			return;
		}
		adjustButtons();
	}

	/**
	 * After this runs the action handler above would dereference null, so it must only be called
	 * once the panel receives no more button actions. Later selection changes are ignored.
	 */
	public void cleanup() {
		basketExplorerView = null;
		table = null;
	}
}
