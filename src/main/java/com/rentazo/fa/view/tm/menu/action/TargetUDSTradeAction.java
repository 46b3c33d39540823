/*
 * Builds a menu action that asks TargetUDSActionHandler to trade a user-defined spread from the
 * selected target rows. The constructor captures the target providers and a screen anchor from the
 * source table. actionPerformed hands both to the handler and then releases them.
 */
package com.rentazo.fa.view.tm.menu.action;

import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.oe.userspread.wizard.TargetUDSActionHandler;
import com.rentazo.fa.view.tm.table.freeze.FreezeTMTable;
import com.rentazo.fa.view.tm.table.tree.TreeTableRowComponent;

import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Trade UDS action for Targets
 *
 */
public class TargetUDSTradeAction extends AbstractAction
{
	private final static String TITLE_STRING = IdeaLinkBundleFactory.getString("TargetUDSTradeString");

	private List<TargetCalculatorProvider> targetProviders;
	private Container parent = null;
	private Point parentScreenPoint = null;

	/**
	 * Constructor for trade
	 * 
	 * @param selectedNodes
	 */
	public TargetUDSTradeAction(TreeTableNodes selectedNodes)
	{
		super(TITLE_STRING);

		// get a list of the target providers as ArrayList
		this.targetProviders = new ArrayList<TargetCalculatorProvider>(selectedNodes.targetCalculatorProviderStream().collect(Collectors.toList()));

		// Only a frozen TM table or a tree-table row component yields a table; any other source
		// leaves parent and parentScreenPoint null.
		JTable table = null;
		Object source = selectedNodes.getSource().orElse(null);
		if (source instanceof FreezeTMTable) {
			table = ((FreezeTMTable) source).getTableComponent();
		} else if (source instanceof TreeTableRowComponent) {
			TreeTableRowComponent treeTable = (TreeTableRowComponent) source;
			table = treeTable.getComponent();
		}

		if (table != null) {
			parent = table; // use default parent of table
			// now search up - see if a containing JScrollPane exists
			int levels = 0;
			Container comp = table.getParent();
			// Looks four ancestors up from the table's parent, and each JScrollPane found replaces
			// the previous choice. If levels 2 and 4 are both scroll panes, the level-4 one is
			// used.
			while (levels < 4) {
				if (comp instanceof JScrollPane) {
					parent = comp;
				}
				levels += 1;
				comp = comp.getParent();
			}
		}

		if (parent != null) {
			// The screen position is fixed here at construction time, not at the moment the action
			// runs.
			parentScreenPoint = parent.getLocationOnScreen(); // use the parent, scroll pane, if it exists, or table
																															// otherwise.
		}

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent e)
	{
		TargetUDSActionHandler handler = new TargetUDSActionHandler(this.parent, this.parentScreenPoint, this.targetProviders);
		handler.tradeUDSFromTargets();

		// The fields are nulled after the handler is built, so invoking this action again would
		// give the handler nulls.
		targetProviders = null;
		parent = null;
		parentScreenPoint = null;
	}

}
