/*
 * Opens a tracking frame for each selected node. Each request is built by ReviewMessage from the
 * node and carries one review ID shared by the whole batch.
 */
package com.rentazo.fa.view.tm.menu.action;

import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.view.TrackingActions;
import com.rentazo.fa.view.review.ReviewMessage;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.util.StringOut;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class TMTrackReviewAction extends AbstractAction
{

    private final TMTable table;

    public TMTrackReviewAction(TMTable table, String action)
    {
        super();
        this.table = table;
        putValue(Action.NAME, action);
    }

    public void actionPerformed(ActionEvent e)
    {
        doLaunchFrame(table, this);
    }

    public static void doLaunchFrame(TMTable table, Object eventSrc)
    {
        // The method returns without opening anything when no rows are selected, or when the
        // selection maps to no nodes.
        int[] rows = table.getSelectedRows();
        if (rows.length == 0)
        {
            return;
        }
        TreeTableNodes selectedNodes = table.getSelectedNodes();
        if (selectedNodes.isEmpty())
        {
            return;
        }

        // get common reviewID for any track requests
        int reviewID = ReviewMessage.getReviewID();
        // Each node gets its own frame. A NullPointerException while building or showing one
        // node's request is logged, and the remaining nodes are still processed.
        for (TreeTableNode node : selectedNodes)
        {
            try
            {
                ReviewMessage reviewMessage = ReviewMessage.of(node);
                OEMessage trackMessage = reviewMessage.buildRequestMessage(reviewID);
                OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(eventSrc, trackMessage);
                TrackingActions.showTrackingFrame(table.getParentView(), trackEvent);
            }
            catch (NullPointerException exception)
            {
                StringOut.printException("Cannot open Tracking Frame", exception);
            }

        }
    }

}
