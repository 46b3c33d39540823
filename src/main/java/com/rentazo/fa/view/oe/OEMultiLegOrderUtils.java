/*
 * Gathers the legs of multi-leg orders and opens the ticket window that resends or replaces them.
 * The first message's type picks the window. Type 512 opens a new or old pairs frame, depending on
 * PairsUtil. Type 2 opens an option strategy frame and type 131072 an MLS frame. A ticket opens
 * only when the number of legs found matches what the order expects. Legs are grouped by the
 * string in field 684, read as a parent id, taken from a log table model, a trade manager table or
 * the pending orders list. Several rows for one order id (field 17) are reduced to the newest by
 * date-time. The only shared static state is the string bundle, one change message and one
 * docking-state set.
 */
package com.rentazo.fa.view.oe;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;
import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.pending.OEPendingOrdersCollection;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.treetable.TreeTableNode;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.fa.view.DockingState;
import com.rentazo.fa.view.ViewUtil;
import com.rentazo.fa.view.oe.mls.MLSFrame;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyFrame;
import com.rentazo.fa.view.oe.pairs.PairsFrame;
import com.rentazo.fa.view.oe.pairsNew.PairsClickTicketFrame;
import com.rentazo.fa.view.oe.pairsNew.PairsUtil;
import com.rentazo.fa.view.oe.pairsNew.PairsViewType;
import com.rentazo.fa.view.tm.table.TMTable;
import com.rentazo.fa.view.tm.table.TMTableUtil;
import com.rentazo.fa.view.tm.table.tree.AbstractTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.EditableTreeTableNode;
import com.rentazo.fa.view.tm.table.tree.TreeTMTable;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.util.StringOut;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

public class OEMultiLegOrderUtils
{
	/**
	 * Group key that groupSiblings gives every message whose field 684 is null or blank, so all
	 * such messages land in one group instead of being dropped.
	 */
	public static final String NO_PARENT_ID = "no.parent.id";
    public static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);
    private static final String SINGLE_PAIRS_CHANGE_MESSAGE = STRINGS.getResourceString("tm.singlepairs.change.message");
    /**
     * Passed unchanged to each PairsFrame, PairsClickTicketFrame and MLSFrame built in this class;
     * OptionStrategyFrame is opened without it.
     */
    private static Set<DockingState> DOCKING_LAYOUT_STATE = EnumSet.of(DockingState.ALWAYS_OPEN_AS_FLOATING, DockingState.HIDDEN_INITIALLY);


    /**
     * A null message gives false. Otherwise the result is true for message types 512, 2 or 131072,
     * or when the message reports itself as an FX swap order.
     */
    public static boolean isMultiLegOrder(OrderMessage message)
    {
        boolean retval = false;
        if (null != message)
        {
            retval = message.isMessageType(512) || message.isFXSwapOrder() || message.isMessageType(2) || message.isMessageType(131072);
        }
        return retval;
    }

    /**
     * True only for a type 512 message whose field 845 string is exactly "2"; a missing field
     * gives false. Unlike isMultiLegOrder, there is no null guard on the message.
     */
    public static boolean isPairsLegOrderSendTwoCancel(OrderMessage message)
    {
        if ( message.isMessageType(512))
        {
            String isSendTwo = message.getStringValue(845);
            if (isSendTwo != null && isSendTwo.equals("2"))
            {
                return true;
            }
        }
        return false;
    }

    public static boolean isPairsOrder(OrderMessage message)
    {
        return message.isMessageType(512);
    }

    public static boolean isFXSwapOrder(OrderMessage message)
    {
        return message.isFXSwapOrder();
    }

    /**
     * Converts every OrderMessage to an OEMessage in iteration order and hands the new list to the
     * Collection overload, so both entry points share one routing path.
     */
    public static void resendMultiLegOrder(Component parent, Iterable<OrderMessage> siblings)
    {
        List<OEMessage> messages = Lists.newArrayList();
        for (OrderMessage message : siblings)
        {
            messages.add(message.toOEMessage());
        }
        resendMultiLegOrder(parent, messages);
    }

    /**
     * An empty collection does nothing. Only the first message decides the route. Type 512 needs
     * exactly two siblings, type 2 compares the count with field 678, and type 131072 compares it
     * with field 1349. A mismatch shows a dialog and opens no ticket.
     */
    public static void resendMultiLegOrder(final Component parent, Collection<OEMessage> siblings)
    {
        if (siblings.size() > 0)
        {
            OEMessage msg = siblings.iterator().next();

            if (OEMultiLegOrderUtils.isPairsOrder(msg))
            {
                if( siblings.size() != 2 )
                {
                    notifyNoSiblings(parent);
                    return;
                }
                try
                {
                    if(PairsUtil.useNewPairView(msg))
                    {
                        // For the new pairs view, a table parent is swapped for its enclosing
                        // scroll pane so the ticket centers over the visible area. The position is
                        // read only while the component is showing, because getLocationOnScreen
                        // throws otherwise.
                        final Component centerParent = getCenterOnComponent(parent);

                        Point pointOnScreen = null;
                        if(centerParent != null && centerParent.isShowing())
                        {
                            pointOnScreen = centerParent.getLocationOnScreen();
                        }
                        final PairsClickTicketFrame pairsFrame = new PairsClickTicketFrame(PairsViewType.RESEND_TICKET, siblings, DOCKING_LAYOUT_STATE);

                        // When no on-screen point was found, the frame is shown without any
                        // explicit centering.
                        if(pointOnScreen != null)
                        {
                            pairsFrame.setCenterOnScreen(pointOnScreen);
                        }
                        pairsFrame.setVisible(true);
                    }
                    else
                    {
                        PairsFrame pairsFrame = new PairsFrame(0, siblings, DOCKING_LAYOUT_STATE);
                        pairsFrame.setVisible(true);
                    }
                }
                catch (Exception ex)
                {        	
                	// Failures from either pairs frame are only printed to the error stream; the
                	// user sees no dialog.
                	ex.printStackTrace();
                }               
            }
            else if (msg.isMessageType(2))
            {
                // A missing field 678 counts as a mismatch. For example, if the field says 3 but
                // only 2 siblings were passed, the "could not find all legs" dialog appears
                // instead of a ticket.
                OEField f = msg.findField(678);
                if (f != null && siblings.size() == f.getDataAsInt())
                {
                    try
                    {
                    	OptionStrategyFrame.getResendOrderInstance(ViewUtil.getILFrame(parent), siblings);
                    }
                    catch (Exception ex)
                    {
                        StringOut.printException("Unable to create OptionStrategyFrame", ex);
                    }
                }
                else
                {
                    JOptionPane.showMessageDialog(parent, "An unexpected error ocurred.\r\n"
                            + "Could not find all legs for this spread.");
                    StringOut.println("OptionSpread legs not executing symmetrically as assumed. Can't open ticket to edit");
                }
            }
            else if (msg.isMessageType(131072))
            {
                // Field 1349 may be absent, so the null check comes first. The comparison then
                // unboxes the Long and widens the int size: legCount 4 with 4 siblings opens the
                // frame.
                Long legCount = msg.getLongValue(1349);
                if (legCount != null && siblings.size() == legCount)
                {
                    try
                    {
                        // The resend path builds MLSFrame with 0 first and true last, while
                        // replaceMultiLegOrder passes 1 and false.
                        MLSFrame frame = new MLSFrame(0, siblings, DOCKING_LAYOUT_STATE, true);
                        frame.setVisible(true);
                    }
                    catch (Exception e)
                    {
                        StringOut.printException("Unable to create MLSFrame", e);
                    }
                }
                else
                {
                    JOptionPane.showMessageDialog(parent, "An unexpected error ocurred.\r\n"
                            + "Could not find all legs for this spread.");
                    StringOut.println("OptionSpread legs not executing symmetrically as assumed. Can't open ticket to edit");
                }
            }
            else
            {
                // Any first message that is not type 512, 2 or 131072 ends here, including FX
                // swaps that isMultiLegOrder accepts.
                JOptionPane.showMessageDialog(parent, "An unexpected error ocurred.\r\n"
                        + "No support for this type of order.");
                StringOut.println("An unexpected error ocurred.\r\n"
                        + "No support resend for this type of multi-leg order.");
            }
        }

    }




    /**
     * The event is ignored; this overload only forwards to the two-argument version.
     */
    public static void replaceMultiLegOrder(Component parent, Collection<OEMessage> siblings, ActionEvent event)
    {
        replaceMultiLegOrder(parent, siblings);
    }

    /**
     * Routes the same way as resendMultiLegOrder, but first returns silently when the first
     * message reports that it cannot be edited. Only that first message is checked here.
     */
    public static void replaceMultiLegOrder(final Component parent, Collection<OEMessage> siblings)
    {
        if (siblings.size() > 0)
        {
            OEMessage msg = siblings.iterator().next();

            if (!msg.canEdit())
            {
                return;
            }

            if (OEMultiLegOrderUtils.isPairsOrder(msg))
            {
                if(siblings.size() != 2)
                {
                    OEMultiLegOrderUtils.notifyNoSiblings(parent);
                    return;
                }

                try
                {
                    if( PairsUtil.useNewPairView(msg) )
                    {
                        final Component centerParent = getCenterOnComponent(parent);
                        // This inner catch reports failures of the new pairs ticket through
                        // StringOut. Failures of the old pairs view fall through to the outer
                        // catch, which does nothing.
                        try
                        {
                            Point pointOnScreen = null;
                            if(centerParent != null && centerParent.isShowing())
                            {
                                pointOnScreen = centerParent.getLocationOnScreen();
                            }
                            final PairsClickTicketFrame pairsFrame = new PairsClickTicketFrame(PairsViewType.CHANGE_TICKET, siblings, DOCKING_LAYOUT_STATE);

                            if(pointOnScreen != null)
                            {
                                pairsFrame.setCenterOnScreen(pointOnScreen);
                            }
                            pairsFrame.setVisible(true);
                        }
                        catch (Exception e)
                        {
                            StringOut.printException("Unable to create PairsClickTicketFrame", e);
                        }
                     }
                    else
                    {
                        PairsFrame pairsFrame = new PairsFrame(siblings, DOCKING_LAYOUT_STATE);
                        pairsFrame.setVisible(true);
                        // The cancel monitor is started only after the frame is visible, and only
                        // when the frame reports that a cancel is required.
                        if (pairsFrame.requiresCancel())
                        {
                            pairsFrame.startCancelMonitor();
                        }
                    }
                }
                catch (Exception e)
                {
                }

            }
            else if (msg.isMessageType(131072))
            {
                Long legCount = msg.getLongValue(1349);
                // The null test must come before the comparison, since comparing a null Long with
                // an int would throw while unboxing. On a mismatch, the first message is printed
                // to standard output before the user is told.
                if (legCount == null || legCount != siblings.size())
                {
                    System.out.println(msg.toString(2));
                    OEMultiLegOrderUtils.notifyNoSiblings(parent);
                    return;
                }
                try
                {
                    // As with pairs, the cancel monitor is started only after the frame is visible
                    // and only when the frame requires a cancel.
                    MLSFrame mlsFrame = new MLSFrame(1, siblings, DOCKING_LAYOUT_STATE, false);
                    mlsFrame.setVisible(true);
                    if (mlsFrame.requiresCancel())
                    {
                        mlsFrame.startCancelMonitor();
                    }
                }
                catch (Exception e)
                {
                    StringOut.printException("Unable to create MLSFrame", e);
                }
            }
            else if (msg.isMessageType(2))
            {
                // Here the type 2 leg count is read with getLongValue on field 678 and compared by
                // intValue. The resend path instead reads the same field through findField and
                // getDataAsInt.
                Long legCount = msg.getLongValue(678);
                if (legCount == null || legCount.intValue() != siblings.size())
                {
                    OEMultiLegOrderUtils.notifyNoSiblings(parent);
                    return;
                }
                try
                {
                    OptionStrategyFrame.getEditOrderInstance(ViewUtil.getILFrame(parent), siblings);
                }
                catch (Exception ex)
                {
                    StringOut.printException("Error opening OptionStrategyFrame", ex);
                }
            }
            else
            {
                JOptionPane.showMessageDialog(parent, "An unexpected error ocurred.\r\n"
                        + "No support for this type of order.");
                StringOut.println("An unexpected error ocurred.\r\n"
                        + "No replace support for this type of multi-leg order.");
            }
        }
    }

    /**
     * Returns the component to center a ticket on. A component that is not a JTable is returned as
     * is. For a JTable, up to four ancestors are checked: the post-decrement test passes with
     * levels 3, 2, 1 and 0. The first JScrollPane found is returned; if none is found, the table
     * itself is returned.
     */
    private static Component getCenterOnComponent(final Component inComponent)
    {
        Component component = inComponent;

        if(component instanceof JTable)
        {
            Component comp = component.getParent();
            int levels = 3;
            while(comp != null && levels-- >= 0)
            {
                if(comp instanceof JScrollPane)
                {
                    component = comp;
                    break;
                }
                comp = comp.getParent();
            }
        }
        return component;
    }

    /**
     * A null field 684 on the given message shows the no-parent-id dialog and returns an empty
     * collection. Otherwise every row sharing that parent id is kept once per order id (field 17).
     * The result is a values view of a HashMap, so leg order is not stable.
     */
    public static Collection<OEMessage> getSiblingList(OELogTableModel tableModel, OEMessage message)
    {
        Map<String, OEMessage> oMap = new HashMap<String, OEMessage>();
        String parentId = message.getString(684);
        if (parentId == null)
        {
            notifyNoParentID(tableModel.getAccountView());
            return oMap.values();
        }
        for (int i = 0; i < tableModel.getRowCount(); i++)
        {
            MessageTableRowAdaptor adaptor = tableModel.getRow(i);
            if (adaptor != null)
            {
                OEMessage msg = adaptor.getOrderMessage();
                String rowParentId = msg.getString(684);
                if (rowParentId != null && rowParentId.equals(parentId))
                {
                    String orderId = msg.getString(17);
                    // The first row seen for an order id is stored directly; later rows for the
                    // same id must be newer to replace it.
                    OEMessage mapMsg = oMap.get(orderId);
                    // Keep only the most recent message for each order id
                    if (mapMsg == null)
                    {
                        oMap.put(orderId, msg);
                    }
					else
					{
						// A later timestamp wins. When the timestamps are equal, the row with the
						// larger field 443 integer wins: with values 5 and 7, the row with 7
						// replaces the other. If either row lacks field 443, the stored row is
						// kept.
						OEFieldDateTime dateTime=msg.getDateTime();
   					OEFieldDateTime mapDateTime=mapMsg.getDateTime();
   					if (dateTime.getTime()==mapDateTime.getTime())
   					{
   						OEField dateTimeExecID=msg.findField(443);
   						OEField mapDateTimeExecID=mapMsg.findField(443);
   						if (dateTimeExecID!=null && mapDateTimeExecID!=null && 
   							dateTimeExecID.getDataAsInt()>mapDateTimeExecID.getDataAsInt())
                     {
                     	// When removeOrderID returns true, the order id is dropped from the map
                     	// instead of replaced. A later row with the same id would then be stored
                     	// again as if it were the first.
                     	if (removeOrderID(msg, mapMsg))
                     	{
                     		oMap.remove(orderId);
                     	}
                     	else
                     	{
                     		oMap.put(orderId, msg);
                     	}
   						}
                     }
                     else if (dateTime.getTime()>mapDateTime.getTime())
                     {
                     	if (removeOrderID(msg, mapMsg))
                     	{
                     		oMap.remove(orderId);
                     	}
                     	else
                     	{
                     		oMap.put(orderId, msg);
                     	}
                     }
   					}
                }
            }
        }
        return oMap.values();
    }

    /**
     * Groups messages by field 684, with null or blank ids under NO_PARENT_ID. HashMultimap keeps
     * set semantics per key, so a message equal to one already in its group is stored only once.
     * Group iteration order is not defined.
     */
    public static Multimap<String, OrderMessage> groupSiblings(Collection<OrderMessage> messages)
    {
        HashMultimap<String, OrderMessage> siblings = HashMultimap.create();
        for (OrderMessage msg : messages)
        {
            String parentId = msg.getString(684);
            if (parentId == null || parentId.trim().isEmpty())
            {
            	parentId = NO_PARENT_ID;
            }
            siblings.put(parentId, msg);
        }
        return siblings;
    }

    /**
     * Collects the order message of each order calculator provider in the table.
     * ImmutableList.Builder rejects null elements, so a provider whose order message is null makes
     * this throw NullPointerException.
     */
    public static Multimap<String, OrderMessage> groupSiblings(TMTable displayProvider)
    {
        Collection<OrderCalculatorProvider> entries = TMTableUtil.getOrderCalculatorProviders(displayProvider);
        ImmutableList.Builder<OrderMessage> msgBuilder = new ImmutableList.Builder<OrderMessage>();
        for (OrderCalculatorProvider entry : entries)
        {
            msgBuilder.add(entry.getOrderMessage());
        }
        return groupSiblings(msgBuilder.build());
    }

    /**
     * Every leg, except those whose type id is 65160, must share one parent id. A blank or missing
     * field 684 is counted under the key "null". Two distinct keys, or none because every leg was
     * skipped, throw IllegalStateException with the change message. If all legs have a blank
     * parent, the set is {"null"} and nothing is thrown. But firstParentId stays null, so the
     * result is empty.
     */
    public static Collection<OEMessage> getSiblingList(TMTable table, Iterable<OrderMessage> legs) throws IllegalStateException
    {
        Map<String, OEMessage> oMap = new HashMap<String, OEMessage>();
        if( Iterables.size( legs ) > 0 )
        {   String firstParentId = null;
            Set<String> parentIds = new HashSet<String>();
            for( OrderMessage message : legs )
            {
                OEField f = null;
                if( message.getType().getID() == 65160 )
                {
                    continue;
                }
                f = message.findField( 684 );
                if( f != null )
                {
                    if( f.getDataAsString().trim().length() <= 0 )
                    {
                        f = null;
                    }
                }

                if( f != null )
                {
                    // Holds the last non-blank parent id seen. Because a mix of ids makes the
                    // check below throw, this is the single shared id whenever the method goes on.
                    firstParentId = f.getDataAsString();
                }

                String parentId = f == null ? "null" : f.getDataAsString();
                if( ! parentIds.contains( parentId ) )
                {
                    parentIds.add( parentId );
                }
            }
            if( parentIds.size() != 1 )
            {   throw new IllegalStateException( SINGLE_PAIRS_CHANGE_MESSAGE );
            }

            // Searches every calculator provider in the table, not just the given legs, so all
            // legs with that parent id are returned even if only some were selected.
            Collection<AbstractCalculatorProvider> nodeEntries = TMTableUtil.getAllCalculatorProviders( table );
            for( AbstractCalculatorProvider entry : nodeEntries )
            {
                OEMessage message = entry.getOrderMessage().toOEMessage();
                String parentId = message.getString( 684 );
                if( parentId != null && firstParentId != null && parentId.equals( firstParentId ) )
                {
                    String orderId = message.getString( 17 );
                    OEMessage mapMsg = oMap.get( orderId );
                    if( mapMsg == null )
                    {
                        oMap.put( orderId, message );
                    }
                    else
                    {   OEFieldDateTime dateTime = message.getDateTime();
                        OEFieldDateTime mapDateTime = mapMsg.getDateTime();
                        // Unlike the log-model version, equal timestamps have no tie-break here:
                        // the row seen first is kept, and no row is ever removed.
                        if( dateTime.getTime() > mapDateTime.getTime() )
                        {
                            oMap.put( orderId, message );
                        }
                    }
                }
            }
        }
        return oMap.values();
    }

    /**
     * Children are the order providers whose field 684 matches the parent's field 253, ignoring
     * case. A null parent id or no providers gives an empty mutable list. Any provider with a null
     * message or a null field 684 makes the whole result an immutable empty list, even after some
     * children were found.
     */
    public static List<OrderMessage> getParentsChildMessages(final TreeTMTable table, final OrderMessage parent)
    {
        final List<OrderMessage> childMessages = new ArrayList<OrderMessage>();
        final String parentId = parent.getString(253);
        final Collection<OrderCalculatorProvider> entries = TMTableUtil.getOrderCalculatorProviders(table);
        if(!entries.isEmpty()  && parentId != null)
        {
            for (AbstractCalculatorProvider entry : entries)
            {
                OrderMessage message = entry.getOrderMessage();
                if(message == null)
                {
                    return Collections.emptyList();
                }
                final String ordID = message.getString(684);
                if(ordID == null)
                {
                    return Collections.emptyList();

                }
                if(ordID.equalsIgnoreCase(parentId))
                {
                    childMessages.add(message);
                }
            }
        }
        return childMessages;
    }

    /**
     * Returns the first order provider whose non-blank field 253 equals the child's field 684
     * exactly; the match is case-sensitive, unlike getParentsChildMessages. The result is null
     * when the child has no field 684, no provider matches, or there are no providers.
     */
    public static OrderMessage getChildsParentMessage(final TreeTMTable table, final OrderMessage child)
    {
        OrderMessage parent = null;
        final String parentId = child.getString(684);
        final Collection<OrderCalculatorProvider> entries = TMTableUtil.getOrderCalculatorProviders(table);
        if(entries.size() > 0  && parentId != null)
        {
            for (AbstractCalculatorProvider entry : entries)
            {
                String ordID = null;
                OrderMessage message = entry.getOrderMessage();
                OEField f = message.findField(253);
                if( f != null )
                {
                    if( f.getDataAsString().trim().length() <= 0 )
                    {
                        f = null;
                    }
                }
                if( f != null )
                {
                    ordID = f.getDataAsString();
                }
                if(parentId.equals(ordID))
                {
                    parent = message;
                    break;
                }
            }
        }
        return parent;
    }

    /**
     * Same grouping as groupSiblings(TMTable), but the messages come from the table's non-target
     * pending providers.
     */
    public static Multimap<String, OrderMessage> groupAllSiblings(TreeTMTable table)
    {
        Collection<OrderCalculatorProvider> entries = TMTableUtil.getAllNonTargetPendingCalculatorProviders(table);
        ImmutableList.Builder<OrderMessage> msgBuilder = new ImmutableList.Builder<OrderMessage>();
        for (OrderCalculatorProvider entry : entries)
        {
            msgBuilder.add(entry.getOrderMessage());
        }
        return groupSiblings(msgBuilder.build());
    }

    /**
     * Merges the messages of non-target pending providers with those of order providers before
     * grouping. A message present in both sources is stored once in its group because HashMultimap
     * drops equal duplicates.
     */
    public static Multimap<String, OrderMessage> groupAllSiblingsMLS(TreeTMTable table)
    {
        Collection<OrderCalculatorProvider> entries = TMTableUtil.getAllNonTargetPendingCalculatorProviders(table);
        Collection<OrderCalculatorProvider> posEntries = TMTableUtil.getOrderCalculatorProviders(table);
        ImmutableList.Builder<OrderMessage> msgBuilder = new ImmutableList.Builder<OrderMessage>();
        for (OrderCalculatorProvider entry : entries)
        {
            msgBuilder.add(entry.getOrderMessage());
        }
        for (OrderCalculatorProvider entry : posEntries)
        {
            msgBuilder.add(entry.getOrderMessage());
        }
        return groupSiblings(msgBuilder.build());
    }

    /**
     * Scans the list for order common ids and returns a copy of the list with the matching pending orders added.
     */
    public static List<OrderMessage> addSiblings(List<OrderMessage> messages)
    {
        // Pull out all the Common IDs
        List<String> parentIds = new ArrayList<String>();
        // Only multi-leg messages add their field 684 to the id list. A List with contains keeps
        // the ids unique in first-seen order, at linear cost per lookup.
        for (OrderMessage tmpMsg : messages)
        {
            if (isMultiLegOrder(tmpMsg))
            {
                String parentId = tmpMsg.getString(684);
                if ((parentId != null) && !parentIds.contains(parentId))
                {
                    parentIds.add(parentId);
                }
            }
        }

        // Now go through all the pending orders and add the ones with common IDs to the list
        List<OrderMessage> list = OEPendingOrdersCollection.getMasterList().getPendingOrders();

        // Works on a copy, so the caller's list is left unchanged. The input messages keep their
        // order, and matching pending orders are appended in the order of the pending list,
        // skipping any already equal to an entry.
        List<OrderMessage> msgs = new ArrayList<OrderMessage>(messages);
        for (OrderMessage tmpMsg : list)
        {
            String parentId = tmpMsg.getString(684);
            if ((parentId != null) && parentIds.contains(parentId))
            {
                // Don't add any duplicates
                if (!msgs.contains(tmpMsg))
                {
                    msgs.add(tmpMsg);
                }
            }
        }

        return msgs;
    }

    /**
     * Returns true in two cases, provided msgOrderID differs from mapMsgOrderID. The first case is
     * a stored status (field 25) of 9 with a newer status of 65115. The second is a stored status
     * of 10 with a newer status of 11. A message missing field 25 or 17 makes findField return
     * null here, and the call that follows throws.
     */
    private static boolean removeOrderID(OEMessage msg, OEMessage mapMsg)
    {
        int msgStatus = msg.findField(25).getDataAsInt();
        int mapMsgStatus = mapMsg.findField(25).getDataAsInt();
        String msgOrderID=msg.findField(17).getDataAsString();
        String mapMsgOrderID=msg.findField(17).getDataAsString();
        if (mapMsgStatus==9 
        		&&  msgStatus==65115 
        		&& !msgOrderID.equals(mapMsgOrderID))
        {
            return true;
        }
        if (mapMsgStatus==10 
        		&&  msgStatus==11 
        		&& !msgOrderID.equals(mapMsgOrderID))
        {
            return true;
        }
        return false;
    }

    /**
     * Like the other notify methods, this shows a modal message dialog over the given component
     * and blocks until the user dismisses it.
     */
    public static void notifyNoParentID(Component c)
    {
        JOptionPane.showMessageDialog(c, "Internal error, unable to find parent id for muti-leg order");
    }

    public static void notifyNoSiblings(Component c)
    {
        JOptionPane.showMessageDialog(c, "Must have all legs displayed to operate on multi-leg orders. (Check filtering.)");
    }

    /**
     * Same dialog as notifyNoSiblings, with a different hint at the end; no method in this class
     * calls it.
     */
    public static void notifyPairNoSiblings(Component c)
    {
        JOptionPane.showMessageDialog(c, "Must have all legs displayed to operate on multi-leg orders. (Use Trade Manager or Account+.)");
    }

    /**
     * Checks whether all the legs of an MLS order are available and can be changed.
     * First we find all related siblings and then compare their count with the leg count of the order.
     */
    public static boolean canChangeMLSOrder(OELogTableModel tableModel, OEMessage message)
    {
        // A null or non-MLS message counts as changeable. An MLS message is changeable only when
        // all its legs are found and every leg allows a change.
        if (message != null && message.isMLS())
        {
            // getSiblingList may show the no-parent-id dialog and return an empty collection,
            // which then gives false. A lone leg also gives false.
            List<OEMessage> siblings = Lists.newArrayList(getSiblingList(tableModel, message));
            if (siblings.size() <= 1)
            {
                return false;
            }
            else
            {
                Long legCount = message.getLongValue(1349);
                // The Long is unboxed for the comparison after the null check. For example,
                // legCount 3 with 3 siblings that all allow a change returns true; with 2
                // siblings, it returns false.
                if (legCount != null && legCount == siblings.size())
                {
                    for (OEMessage sibling : siblings)
                    {
                        if (!sibling.canDoChangeOrder())
                        {
                            return false;
                        }
                    }
                    return true;
                }
                else
                {
                    return false;
                }
            }
        }
        else
        {
            return true;
        }
    }
    
    /**
     * For an MLS head, returns true only if all legs are present and open.
     */
    public static boolean isChangeableMLSHead(TreeTableNode node)
    {
        // Only editable nodes that are MLS heads are checked further; any other node is treated as
        // changeable.
        if (!(node instanceof EditableTreeTableNode))
        {
            return true;
        }

        AbstractTreeTableNode tmNode = (AbstractTreeTableNode) node;
        if(!tmNode.isHeadFor(Multileg.MLS))
        {
            return true;
        }
        if (!tmNode.hasOrders())
        {
            return false;
        }
        // A missing field 1349 gives -1, which no child count can equal, so such a head is never
        // changeable.
        OEField field = tmNode.findOEField(1349);
        int legCount = field == null ? -1 : field.getDataAsInt();
        if (legCount != tmNode.getChildCount())
        {
                return false;
        }
        else
        {
            List<AbstractTreeTableNode> children = tmNode.getChildren();
            for (AbstractTreeTableNode child : children)
            {
                // Children that are not editable nodes are skipped. They still count toward the
                // leg total above but cannot block the change.
                if (!(child instanceof EditableTreeTableNode))
                {
                        continue;
                }
                EditableTreeTableNode tmChild = (EditableTreeTableNode) child;
                // A leg blocks the change when it has no orders or when it has a canceled,
                // completed or rejected pending entry.
                if (!tmChild.hasOrders() || tmChild.hasCanceledOrCompletedPending() || tmChild.hasRejectedPending())
                {
                        return false;
                }
            }
            return true;
        }
    }    
}
