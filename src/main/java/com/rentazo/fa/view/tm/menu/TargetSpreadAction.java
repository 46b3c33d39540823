package com.rentazo.fa.view.tm.menu;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.oe.options.strategy.TargetOptionStrategyFrame;
import com.rentazo.fa.view.tm.table.tree.TreeTableRowComponent;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * Opens a target spread ticket for the targets of the selected nodes, positioned near the source table.
 */
public class TargetSpreadAction extends AbstractAction {
	/**
	 * Opens a target spread ticket for the targets of the selected nodes.
	 */
	private static final String TITLE_STRING = IdeaLinkBundleFactory.getString("TargetSpreadTradeString");
	private final TreeTableNodes selectedNodes;

	public TargetSpreadAction(TreeTableNodes selectedNodes) {
		super(TITLE_STRING);
		this.selectedNodes = selectedNodes;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		List<OrderMessage> targets = selectedNodes.targetCalculatorProviderStream().map(c -> c.getOrderMessage()).collect(Collectors.toList());

		// Stays null when the source is not a row component or has no table.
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

		TargetOptionStrategyFrame.launchTicket(targets, parentScreenPoint);
	}

}
