/*
 * Builds a menu action that asks TargetUDSActionHandler to create a user-defined spread from the
 * selected target rows. The constructor captures the target providers and an on-screen anchor from
 * the source table. actionPerformed hands both to the handler and then drops them.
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
 * Create UDS action for Targets
 *
 */
public class TargetUDSCreateAction extends AbstractAction
{
	private final static String TITLE_STRING = IdeaLinkBundleFactory.getString("TargetUDSCreateString");

	private List<TargetCalculatorProvider> targetProviders;
	private Container parent = null;
	private Point parentScreenPoint = null;

	/**
	 * Constructor
	 * 
	 * @param selectedNodes
	 */
	public TargetUDSCreateAction(TreeTableNodes selectedNodes)
	{
		super(TITLE_STRING);

		// get a list of the target providers as ArrayList
		this.targetProviders = new ArrayList<TargetCalculatorProvider>(selectedNodes.targetCalculatorProviderStream().collect(Collectors.toList()));

		// The table comes from either a frozen TM table or a tree-table row component; any other
		// source leaves parent and parentScreenPoint null.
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
			// Checks four ancestors, starting at the table's parent, and a later match overwrites
			// an earlier one. With a scroll pane at level 1 and another at level 3, the level-3
			// pane becomes the parent.
			while (levels < 4) {
				if (comp instanceof JScrollPane) {
					parent = comp;
				}
				levels += 1;
				comp = comp.getParent();
			}
		}

		if (parent != null) {
			// The location is read when the action is built, not when it is invoked.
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
		handler.createUDSFromTargets();

		// After the single hand-off the captured state is cleared, so a later invocation would
		// pass nulls to the handler.
		targetProviders = null;
		parent = null;
		parentScreenPoint = null;
	}

}
