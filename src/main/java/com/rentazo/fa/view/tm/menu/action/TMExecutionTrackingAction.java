/*
 * Turns the orders behind the selected trade-manager rows into tracking messages and shows them in
 * a tracking frame. trackOrders first maps the selection to leg or parent nodes through
 * getLegsOfSelectedNodes and collects every order of those nodes. It then builds one tracking
 * message per order by copying a fixed set of fields plus parent-order data. The static entry
 * point can be called without an action instance, and the event source passed in is carried into
 * the tracking event.
 */
package com.rentazo.fa.view.tm.menu.action;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OETrackingMessageReceivedEvent;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.data.tm.treetable.TreeTableNodes;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.TrackingActions;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.resources.ResourceHandler;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class TMExecutionTrackingAction
    extends AbstractAction
{
	public final static ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private final TMTable tmTable;

    public TMExecutionTrackingAction(TMTable tmTable)
    {
        this.tmTable = tmTable;
    }


    public TMExecutionTrackingAction(TMTable tmTable, String name)
    {
        this.tmTable = tmTable;
        putValue(Action.NAME, name);
    }


    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (tmTable == null)
        {
            return;
        }
        trackOrders(tmTable, this);
    }


    public static void trackOrders(TMTable tmTable, Object eventSrc)
    {
        int[] rows = tmTable.getSelectedRows();

        // The row indices only gate the work; the nodes themselves come from getSelectedNodes, so
        // an empty row selection shows nothing.
        if (rows.length > 0)
        {
            ArrayList<OrderCalculatorProvider> orderEntries = new ArrayList<OrderCalculatorProvider>();
            
            List<TreeTableNode> tmNodes = getLegsOfSelectedNodes(tmTable.getSelectedNodes());          
            Iterator<TreeTableNode> nodesIter = tmNodes.iterator();
            while (nodesIter.hasNext())
            {                
                TreeTableNode tmNode = nodesIter.next();

                Iterable<OrderCalculatorProvider> orders = tmNode.getOrders();

                // The first node's orders seed a fresh list and later nodes append, so the result
                // is all nodes' orders in node order; a node with no orders leaves the list empty
                // and lets the next node seed it.
                if (orderEntries.isEmpty())
                {                
                    orderEntries = Lists.newArrayList(orders);  
                }
                else
                {
                    Iterator<OrderCalculatorProvider> orderIter = orders.iterator();
                    while (orderIter.hasNext())
                    {
                        OrderCalculatorProvider orderEntry = orderIter.next();
                        orderEntries.add(orderEntry);                  
                    }
                }
            }

            ArrayList<OEMessage> messages = new ArrayList<OEMessage>();
            for (OrderCalculatorProvider orderCBEntry : orderEntries)
            {
            	
            	OrderMessage message = orderCBEntry.getOrderMessage();
                // One new tracking message is created per order, so the frame receives as many
                // messages as orders were collected.
                OEMessage trackMessage = OEMessageFactory.createOEMessage(61765);

                OEField mainID = message.findField(253);
                // When the order carries field 253, its display string is rebuilt as an order-id
                // field and also copied as a plain string under 262; without it, neither field is
                // added.
                OEField orderID = (mainID != null) ? new OEFieldOrderID(253, mainID.getDisplayString()) : null;

                if (orderID != null)
                {
                    OEField targetID = new OEFieldString(262, orderID.getDisplayString());
                    trackMessage.addField(targetID);
                    trackMessage.addField(orderID);
                }

                // copy the order fields needed by the tracking view
                trackMessage.addField(message.findField(19));
                trackMessage.addField(message.findField(60));
                trackMessage.addField(message.findField(348));
                trackMessage.addField(message.findField(29));
                trackMessage.addField(message.findField(26));
                trackMessage.addField(message.findField(104));
                trackMessage.addField(message.findField(42));
                trackMessage.addField(message.findField(87));

            	addParentOrderData(message, trackMessage);
            	
                messages.add(trackMessage);               
            }

            if (!messages.isEmpty())
            {
                // Tables that are not tree tables pass -1 as the position query key.
                int posQueryKey = -1;
                if (tmTable instanceof TreeTMTable)
                {
                    posQueryKey = ((TreeTMTable) tmTable).getPositionQueryKey();
                }

                OETrackingMessageReceivedEvent trackEvent = new OETrackingMessageReceivedEvent(eventSrc, messages, posQueryKey);     
                TrackingActions.showTrackingFrame(tmTable.getParentView(), trackEvent);
            }
            
        }
    }

    /**
     * Maps each selected node to the node whose orders should be tracked. A node with children
     * stands for itself. A childless node under a non-root parent is replaced by that parent when
     * the parent holds more than one order and the node is not a summary; otherwise the node
     * stands for itself. The set removes duplicates, so selecting two legs of a parent with three
     * orders yields the parent once, and its three orders are tracked once.
     */
    private static List<TreeTableNode> getLegsOfSelectedNodes(TreeTableNodes selectedNodes)
    {
        // get all leg nodes always
        HashSet<AbstractTreeTableNode> set = new HashSet<AbstractTreeTableNode>();
        // Selected nodes that are not AbstractTreeTableNode instances are mapped to null and
        // dropped.
        List<AbstractTreeTableNode> dataTreeTableNodes = selectedNodes.stream()
            .map(n -> n instanceof AbstractTreeTableNode ? (AbstractTreeTableNode) n : null)
            .filter(Objects::nonNull)
            .collect(Collectors.collectingAndThen(Collectors.toList(), ImmutableList::copyOf));

        for (AbstractTreeTableNode dataTreeTableNode : dataTreeTableNodes)
        {
            if (dataTreeTableNode.getChildCount() > 0)
            {
                set.add(dataTreeTableNode);
            }
            else
            {
                AbstractTreeTableNode parent = dataTreeTableNode.getParent();
                if ((parent != null) && !parent.isRoot() && !(dataTreeTableNode.isSummary() && dataTreeTableNode.isLeaf()))
                {
                    TreeTableNode tmNode = parent;
                    int numOrders = tmNode.getNumOrders();
                    if (numOrders > 1 && !dataTreeTableNode.isSummary())
                    {
                        set.add(parent);
                    }
                    else
                    {
                        set.add(dataTreeTableNode);
                    }
                }
                else
                {
                    set.add(dataTreeTableNode);
                }
            }

        }
        // The returned list follows HashSet iteration order, not selection order.
        return ImmutableList.copyOf(set);
    }
    
	/**
	 * Copies parent-order data from the source order into the tracking message through
	 * OEMessageFactory.
	 */
	protected static void addParentOrderData(OrderMessage sourceMessage, OEMessage orderMessage)
	{
		OEMessageFactory.addParentOrderData(sourceMessage, orderMessage);
	}
	
}
