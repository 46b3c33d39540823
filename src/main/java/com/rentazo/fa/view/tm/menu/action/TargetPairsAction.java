/*
 * Gathers the order message of every target provider in the selected rows and opens them together
 * on one Pairs ticket through PairsTargetOrderMessage.launchTargetTicket. The screen point it
 * passes comes from the row component's table, or its scroll pane ancestor, and stays null when
 * the selection has no source, the source is not a TreeTableRowComponent, or the table is null.
 */
package com.rentazo.fa.view.tm.menu.action;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.lang.IdeaLinkBundleFactory;
import com.rentazo.fa.view.oe.pairsNew.PairsTargetOrderMessage;
import com.rentazo.fa.view.tm.table.tree.TreeTableRowComponent;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Load multiple targets onto a single Pairs ticket.
 */
public class TargetPairsAction
    extends AbstractAction
{
    private static final String TITLE_STRING = IdeaLinkBundleFactory.getString("TargetPairsTradeString");

    private final TreeTableNodes selectedNodes;

    /**
     * Create a target action to work on multiple selected rows.
     *
     * @param selectedNodes the selected nodes
     */
    public TargetPairsAction(TreeTableNodes selectedNodes)
    {
        super(TITLE_STRING);

        this.selectedNodes = selectedNodes;
    }

    @Override
    public void actionPerformed(ActionEvent e)
    {
        // Messages keep the provider stream's order, with no filtering by symbol, state or
        // account, and an empty list is still passed on.
        List<OrderMessage> targets = this.selectedNodes.targetCalculatorProviderStream()
                                                       .map(c -> c.getOrderMessage())
                                                       .collect(Collectors.toList());

        Point parentScreenPoint = null;
        Object source = this.selectedNodes.getSource().orElse(null);
        if (source instanceof TreeTableRowComponent) {
            final TreeTableRowComponent treeTable = (TreeTableRowComponent)source;
            final JTable table = treeTable.getComponent();
            if (table != null) {
                // center on the enclosing scroll pane if there is one
                Component centerComp = table;
                // The walk starts at the table itself and stops at the nearest JScrollPane
                // ancestor; with none, centerComp stays the table.
                for (Component comp = table; comp != null; comp = comp.getParent()) {
                    if (comp instanceof JScrollPane) {
                        centerComp = comp;
                        break;
                    }
                }
                // AWT throws IllegalComponentStateException here if the component is not showing
                // on screen.
                parentScreenPoint = centerComp.getLocationOnScreen();
            }
        }

        PairsTargetOrderMessage.launchTargetTicket(targets, parentScreenPoint);
    }
}
