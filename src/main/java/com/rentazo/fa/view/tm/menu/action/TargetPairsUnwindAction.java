package com.rentazo.fa.view.tm.menu.action;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.oe.pairsNew.PairsTargetOrderMessage;
import com.rentazo.fa.view.tm.table.tree.TreeTableRowComponent;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The Unwind Pair action for TargetItems
 *
 */
public class TargetPairsUnwindAction extends AbstractAction
{
	/**
	 * Resolved once from the resource bundle when the class loads, so every instance shares the
	 * same title.
	 */
	private final static String TITLE_STRING = IdeaLinkBundleFactory.getString("TargetPairsTradeUnwindString");

	private final TreeTableNodes selectedNodes;

	/**
	 * Constructor
	 *
	 * @param selectedNodes
	 *            the selected nodes
	 */
	public TargetPairsUnwindAction(TreeTableNodes selectedNodes)
	{
		super(TITLE_STRING);
		this.selectedNodes = selectedNodes;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Make List of the order messages based on the target provider
		List<OrderMessage> targets =
				this.selectedNodes.targetCalculatorProviderStream().map(c -> c.getOrderMessage()).collect(Collectors.toList());

		// Stays null when the source is not a TreeTableRowComponent or has no table, and the
		// ticket then gets a null position.
		Point parentScreenPoint = null;

		Object source = selectedNodes.getSource().orElse(null);
		if (source instanceof TreeTableRowComponent) {
			TreeTableRowComponent treeTable = (TreeTableRowComponent) source;
			JTable table = treeTable.getComponent();
			if (table != null) {
				// The top left of the table's visible part, which stays on screen when the table is scrolled.
				parentScreenPoint = table.getVisibleRect().getLocation();
				SwingUtilities.convertPointToScreen(parentScreenPoint, table);
			}
		}

		PairsTargetOrderMessage.launchTargetUnwindTicket(targets, parentScreenPoint);
	}

}
