package com.rentazo.fa.view.tm.menu.action;

import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.view.common.ui.NPopup;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.fa.view.tm.track.target.TrackTargetFrame;
import com.rentazo.fa.view.tm.track.target.TrackTargetTMPanel;

import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Target tracking variant; only the popup it opens is defined here.
 */
public class TMTargetTrackingAction extends AbstractTrackingAction
{
    /**
     * Constructor for the pop-up which opens when a cell is clicked in a trade manager grid
     *
     * @param tmTable - the table that has been clicked
     */
    public TMTargetTrackingAction(TMTable tmTable)
    {
        super(tmTable);
    }

    /**
     * Constructor for the item in the Trade Manager's Actions Menu
     *
     * @param tmTable a reference to the tree table to open the TrackTargetFrame in
     * @param action  the name given to the action button  that calls this method
     */
    public TMTargetTrackingAction(TMTable tmTable, String action)
    {
        super(tmTable, action);
    }

    @Override
    protected NPopup getPopup(TargetCalculatorProvider target, TreeTMTable treeTable)
    {
        // The panel is bound to the tree table and the given target before the frame is fetched.
        TrackTargetTMPanel trackPanel = new TrackTargetTMPanel(treeTable);
        trackPanel.setTarget(target);
        Window w = SwingUtilities.getWindowAncestor(tmTable.getComponent());
        // The frame comes from TrackTargetFrame.getInstance with the window holding the table's
        // component as owner.
        return TrackTargetFrame.getInstance(w, trackPanel);
    }
}
