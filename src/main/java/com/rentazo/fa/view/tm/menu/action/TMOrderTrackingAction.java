package com.rentazo.fa.view.tm.menu.action;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.TrackingActions;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.resources.ResourceHandler;

import java.awt.event.ActionEvent;
import java.lang.ref.WeakReference;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;

/**
 * This action will be called when the user has selected the Track item from the trade manager's Actions menu
 */
public class TMOrderTrackingAction extends AbstractAction
{
    public static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    /**
     * Held weakly so this action does not keep the table alive. get() may then return null, which
     * trackOrder treats as nothing to do.
     */
    private final WeakReference<TMTable> tmTable;

    /**
     * Constructor for the pop-up which opens when a cell is clicked in a trade manager grid
     *
     * @param tmTable the table that has been clicked
     */
    public TMOrderTrackingAction(TMTable tmTable)
    {
        super();
        this.tmTable = new WeakReference<>(tmTable);
    }

    /**
     * Constructor for the item in the Trade Manager's Actions Menu
     *
     * @param tmTable the table that has been clicked
     * @param action  the name given to the action button  that calls this method
     */
    public TMOrderTrackingAction(TMTable tmTable, String action)
    {
        super();
        this.tmTable = new WeakReference<>(tmTable);
        putValue(Action.NAME, action);
    }

    /**
     * Caused when user clicks the Track item
     *
     * @param e the original ActionEvent
     */
    public void actionPerformed(ActionEvent e)
    {
        if (tmTable == null)
        {
            return;
        }
        // This action becomes the source of the tracking events.
        trackOrder(tmTable.get(), this);
    }

    /**
     * @param tmTable  the tree table to track
     * @param eventSrc the source of the tracking events
     */
    public static void trackOrder(TMTable tmTable, Object eventSrc)
    {

        // Opens one tracking frame per order of the first selected node only.
        if (tmTable == null)
        {
            return;
        }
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
        ImmutableList<OrderCalculatorProvider> orders = ImmutableList.copyOf(tmNode.getOrders());
        List<String> parentAlreadySent = Lists.newArrayList();
        boolean hasSynthetics = tmNode.hasSynthetics();
        for (OrderCalculatorProvider order : orders)
        {
            OrderMessage message = order.getOrderMessage();
            boolean setParent = false;
            // Each parent ID is recorded when first seen. Later rows with that ID are skipped. Rows
            // with no parent ID are processed without being recorded.
            if (hasSynthetics || message.isFutureSpreadOutright() || message.isOptionStrategy())
            {
                String parentID = message.getString(684);
                if (parentID == null)
                {
                    // keep processing parent orders
                }
                else if (!parentAlreadySent.contains(parentID))
                {
                    // this is the first one with this parent id
                    parentAlreadySent.add(parentID);
                    // Marks the first row of this parent so the silent-leg check below does not drop it.
                    setParent = true; // give this row a chance
                }
                else
                {
                    // skip rows with same parent id (same rows show in each table of oe aux column)
                    continue;
                }
            }
            OEFieldBoolean silentLegRow = message.getBoolean(887);
            // A row whose field 887 is true is skipped, unless it is the first row of its parent.
            if (!(silentLegRow == null || !silentLegRow.getBoolean() || setParent))
            {
                // skip a silent leg row of an order strategy
                continue;
            }

            // The track message carries the main order ID, when the row has field 253, as both field
            // 17 and field 262, plus fields 19, 60 and 681 copied from the row.
            OrderMessage trackMessage = OEMessageFactory.createOEMessage(61712);
            OEField mainID = message.findField(253);
            if (mainID != null)
            {
                OEField orderID = new OEFieldOrderID(17, mainID.getDisplayString());
                OEField targetID = new OEFieldString(262, orderID.getDisplayString());
                // addOEField returns the message to keep using, so every result is reassigned.
                trackMessage = trackMessage.addOEField(targetID);
                trackMessage = trackMessage.addOEField(orderID);
            }
            trackMessage = trackMessage.addOEField(message.findField(19));
            trackMessage = trackMessage.addOEField(message.findField(60));
            trackMessage = trackMessage.addOEField(message.findField(681));
            trackMessage = OEMessageFactory.addParentOrderData(message, trackMessage);
            OEMessageReceivedEvent trackEvent = new OEMessageReceivedEvent(eventSrc, trackMessage.toOEMessage());
            TrackingActions.showTrackingFrame(tmTable.getParentView(), trackEvent);
        }
    }

    /**
     * Add order data from parent message if appropriate.
     * Used for synthetic orders.
     *
     * @param sourceMessage the message being trimmed
     * @param orderMessage  the original order message
     * @return the original ordermessage with the appropriate parent info added if appropriate
     */
    protected static OrderMessage addParentOrderData(OrderMessage sourceMessage, OrderMessage orderMessage)
    {
        // Same result as calling OEMessageFactory.addParentOrderData directly, which trackOrder
        // does.
        return OEMessageFactory.addParentOrderData(sourceMessage, orderMessage);
    }
}
