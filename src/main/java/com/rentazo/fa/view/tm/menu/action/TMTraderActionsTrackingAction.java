package com.rentazo.fa.view.tm.menu.action;

import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.view.common.ui.NPopup;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.track.traderactions.TrackTraderActionsFrame;
import com.rentazo.fa.view.tm.track.traderactions.TrackTraderActionsTMPanel;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Trader actions tracking variant; only the popup it opens is defined here.
 */
public class TMTraderActionsTrackingAction extends AbstractTrackingAction
{

    /**
     * Constructor for the pop-up which opens when a cell is clicked in a trade manager grid
     *
     * @param tmTable - the table that has been clicked
     */
    public TMTraderActionsTrackingAction(TMTable tmTable)
    {
        super(tmTable);
    }

    /**
     * Constructor for the item in the Trade Manager's Actions Menu
     *
     * @param tmTable a reference to the tree table to open the TrackTraderActionsFrame in
     * @param action  the name given to the action button  that calls this method
     */
    public TMTraderActionsTrackingAction(TMTable tmTable, String action)
    {
        super(tmTable, action);
    }

    protected NPopup getPopup(TargetCalculatorProvider target, TreeTMTable treeTable)
    {

        // The panel is bound to the tree table and the given target before the frame is fetched.
        TrackTraderActionsTMPanel trackPanel = new TrackTraderActionsTMPanel(treeTable);
        trackPanel.setTarget(target);
        Window w = SwingUtilities.getWindowAncestor(tmTable.getComponent());
        // The frame comes from TrackTraderActionsFrame.getInstance with the window holding the
        // table's component as owner.
        return TrackTraderActionsFrame.getInstance(w, trackPanel);

    }
}
