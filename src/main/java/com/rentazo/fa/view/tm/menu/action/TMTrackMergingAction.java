package com.rentazo.fa.view.tm.menu.action;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.targetmerge.TargetMergingDialog;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.SwingUtilities;

/**
 *  This action will be called when the user has selected the Target Merging item from
 * the trade manager's Actions menu
 */
public class TMTrackMergingAction extends AbstractAction
{
    /**
     * Held weakly so the menu item does not keep the table alive.
     */
    private final WeakReference<TMTable> tmTable;

    /**
     * Constructor for the item in the Trade Manager's Actions Menu
     *
     * @param tmTable - a reference to the tree table whose selection is merged
     * @param action  - the name given to the action button  that calls this method
     */
    public TMTrackMergingAction(TMTable tmTable, String action)
    {
        super();
        this.tmTable = new WeakReference<>(tmTable);
        putValue(Action.NAME, action);
    }

    /**
     * Method caused when user clicks the Target Merging item
     *
     * @param e - the original ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
        TMTable table = tmTable.get();
        if (table == null)
        {
            return;
        }
        // trackMerge reads the table at once, so it needs a non-null table.
        trackMerge(table);
    }

    /**
     * @param tmTable - a reference to the tree table whose selection is merged
     */
    public static void trackMerge(TMTable tmTable)
    {
        // check to see if some row in table selected
        int row = tmTable.getSelectedRow();
        if (row < 0)
        {
            return;
        }
        TreeTableNodes selectedNodes = tmTable.getSelectedNodes();
        if (selectedNodes.isEmpty())
        {
            return;
        }
        // get the main order info from the selected row (ignore any other selections)
        TreeTableNode tmNode = selectedNodes.iterator().next();
        // Only the first selected node is used, and only the order message of its first target. A
        // node without targets leaves the message null, and the dialog is opened with null.
        ImmutableList<TargetCalculatorProvider> orders = ImmutableList.copyOf(tmNode.getTargets());
        OrderMessage message = null;
        for (TargetCalculatorProvider order : orders)
        {
            message = order.getOrderMessage();
            break;
        }
        // The dialog is owned by the window that contains the table's component.
        TargetMergingDialog dialog = new TargetMergingDialog(SwingUtilities.windowForComponent(tmTable.getComponent()), message);
        dialog.setVisible(true);
    }

    /**
     * Returns false when there is no master user; otherwise it returns that user's setting for
     * feature 138.
     */
    public static boolean isTargetMergingFeatureEnabled()
    {
        DataSource dataSource = UserData.getMasterUser();
        if (dataSource == null)
        {
            return false;
        }
        return dataSource.isFeatureEnabled(138);
    }
}
