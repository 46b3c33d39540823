package com.rentazo.fa.data.oe;

import com.google.common.base.Preconditions;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.attribute.Attribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.LongAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributeFactory;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Container and event handler for dependent orders.  The map itself resolves main order IDs to
 * their dependent order; groups are also kept by group ID.
 **/
public class DependentOrderManager extends HashMap<String, DependentOrder> implements OEMessageReceivedHandler<OEMessageReceivedEvent> 
{
	private static final long serialVersionUID = 8285829375633777467L;

	
	/**
	 * The instance is built on the first getOrderManager call, and JVM class initialization makes
	 * that happen once across threads. The constructor registers the event listener, so no
	 * messages are handled before that first call.
	 */
	private static class LazyInitializationHolder 
	{
		private static DependentOrderManager primaryOrderManager = new DependentOrderManager();
	}

	
	public static DependentOrderManager getOrderManager() 
	{
		return LazyInitializationHolder.primaryOrderManager;
	}
	
	
	/**
	 * Looks up a dependent order by its group ID.
	 * @param groupID - the ID of the group to retrieve.
	 * @return - The dependent order for the group, or null if it cannot be found.
	 */
	public static DependentOrder lookupDependentOrder(String groupID)
	{
		DependentOrderManager manager = getOrderManager();
		return manager.getDependentOrderFromGroupID(groupID);
	}
	
	/**
	 * Excluded from the serialization inherited from HashMap.
	 */
	private final transient OEMessageReceivedListener<OEMessageReceivedEvent> messageListener;	
	/**
	 * Group ID to group. The HashMap itself maps main order ID to group.
	 */
	private final Map<String, DependentOrder> groupToDepOrderMap = new ConcurrentHashMap<String, DependentOrder>();
	/**
	 * New client order ID to the ID it replaces. Filled when action code 9 arrives and read when
	 * code 11 arrives.
	 */
	private final Map<String, String> replacedOrderIdMap = new ConcurrentHashMap<String, String>();
	/**
	 * Groups created with isLocal set. Linking never adds sub-actions to these.
	 */
	private final Set<String> localGroups = new CopyOnWriteArraySet<String>();
	
	//Track order IDs of orders for which a cancel has been sent
	private final Set<String> canceledOrderIds = new CopyOnWriteArraySet<String>();
	
	
	private DependentOrderManager()
	{
	    messageListener = OEMessageReceivedListener.newListener(this, this);
	    EventRegistry.addListener("OEMessageReceivedEvent", messageListener);
	}
	
	public void addDependentOrder(DependentOrder orderGroup)
	{
		Preconditions.checkNotNull(orderGroup, "parameter 'orderGroup' may not be null");
		// A later group with the same group ID replaces the earlier entry.
		groupToDepOrderMap.put(orderGroup.getGroupID(), orderGroup);
	}
	
	
	public synchronized DependentOrder getDependentOrderFromMainID(String mainID)
	{
		return this.get(mainID);
	}

	
	public DependentOrder getDependentOrderFromGroupID(String groupID)
	{
		return groupToDepOrderMap.get(groupID);
	}

	
	/**
	 * Invoked whenever a bundle order execution is received.  Links the order to the group named in the
	 * iOE_ORDER_BUNDLE_ID field of the message, creating the group if it is not known yet.
	 * 
	 * @param message the order report
	 */
	public void linkOrderToGroupAndSubAction(OEMessage message)
	{		
		Preconditions.checkNotNull(message, "parameter 'message' may not be null");
		
		OEField field = message.findField(838);
		if (field != null)
		{
			// retrieve the group id from the new bundle order message 
			String orderGroupId = OEUtil.getFieldDisplayString(message, 838); 
			logDebug("new bundled order: groupId = " + orderGroupId + ", orderId = " + message.getString(17)); 
			
			// prevent a race condition caused by multiple threads having a hold on the same groupId
			synchronized (orderGroupId.intern())
			{			
				DependentOrder dependentOrder = getDependentOrderFromGroupID(orderGroupId);
				if (dependentOrder == null)
				{
					// first time notification of this order group, create the group
					ScaledOrderAction scaledOrderAction = createAction(message);
					// createAction already built sub-action "0" from this message, so
					// addSubActionIfNeeded is not called for a new group.
					dependentOrder = DependentOrder.createDependentOrder(orderGroupId, scaledOrderAction, false);
					
				}
				else if (isLocalGroup(orderGroupId) == false)
				{
					// if we've seen this groupId before, then try to add a sub-action -- within
					// addSubActionIfNeeded() we check for pre-existence of the order ID
					// to avoid creating duplicate sub-actions
					addSubActionIfNeeded(dependentOrder, message);
				}
					
				// map the main order ID to the group for reverse lookup
				String mainOrderID = OEUtil.getFieldDisplayString(message, 253);
				// This runs for local groups too, so cleanOrderAction can find them by main order
				// ID.
				synchronized (this)
				{
					put(mainOrderID, dependentOrder);
				}
	    			
				dependentOrder.updateSubActionFromNewMessage(message);
			} 
		}
	}


	/**
	 * Internal method to determine whether if a sub-action exists for the given
	 * dependentOrder and this order message, and if not, then add one.
	 * 
	 * @param dependentOrder the group object in which we are trying to find a child action
	 * @param message the order message to resolve to the child action
	 */
	private void addSubActionIfNeeded(DependentOrder dependentOrder, OEMessage message)
	{
		assert(dependentOrder != null) : "parameter 'dependentOrder' may not be null";
	    assert(message != null) : "parameter 'message' may not be null";
	    
	    boolean foundIt = false;
	    // Duplicates are detected by main order ID (field 253). A message without it never
	    // matches, so it always adds a sub-action.
	    for (NeoAction subAction : dependentOrder.getMultiAction().getActions())
	    {
	    	PluginAttributes pluginAttributes = subAction.getAttributes();
	    	if (!(pluginAttributes instanceof OrderAttributes))
	    	{	
	    		continue;
	    	}
	    	
	    	StringAttribute mainOrderIdAttr = (StringAttribute) ((OrderAttributes)pluginAttributes).getAttribute(253);
	    	if (mainOrderIdAttr == null)
	    	{
	    		continue;
	    	}
	    	
	    	String orderId = message.getString(253);
	    	if (orderId != null && orderId.equals(mainOrderIdAttr.getString()))
	    	{
	    		foundIt = true;
	    		break;
	    	}
	    }

	    if (foundIt == false)
	    {
		    if (dependentOrder.getMultiAction() instanceof ScaledOrderAction)
		    {
		    	createSubAction( (ScaledOrderAction)dependentOrder.getMultiAction(), message );
		    }
		    else
		    {
		    	// Only ScaledOrderAction groups receive new sub-actions; any other kind just logs.
		    	logDebug("ERROR: not a scaled order action");
		    }
	    }
	}
	
	
	/*
	 * Adds sub-action to multi-action
	 */
	private SingleOrderAction createSubAction(ScaledOrderAction multiAction, OEMessage orderMessage)
	{
	    assert(multiAction != null) : "parameter 'multiAction' may not be null";
	    assert(orderMessage != null) : "parameter 'orderMessage' may not be null";
	    SingleOrderAction singleOrderAction = new SingleOrderAction();
	    singleOrderAction.initAction();
	    // Attributes are filled before the action is added. Its name is then its index after the
	    // add, for example "2" when two sub-actions were already present.
	    injectMessageFieldsIntoActionAttributes(orderMessage, singleOrderAction, true);
	    
	    // add the action to the MultiAction
		multiAction.addAction(singleOrderAction);
		
		// the sub-action is named by its index in the MultiAction
		singleOrderAction.setName(Integer.toString(multiAction.getActions().size() - 1));
		
		return singleOrderAction;
	}	
	

	
	/**
	 * Called after a replace happens on a bundle order leg.
	 * <ol>
	 * <li>groupID is retrieved from the message
	 * <li>groupID is used to lookup existing DependentOrder object
	 * <li>if found, update DependentOrder order ID via updateOrderIdIfChanged()
	 * <li>if none is found, calls linkOrderToGroupAndSubAction()
	 * </ol>
	 * 
	 * @param message the order report
	 */
	public void updateOrderActionAfterReplace(OEMessage message)
	{		
		Preconditions.checkNotNull(message, "parameter 'message' may not be null");
		
		OEField field = message.findField(838);
		if (field != null)
		{
			// retrieve the group id from the new bundle order message 
			String orderGroupID = OEUtil.getFieldDisplayString(message, 838);
			logDebug("bundled order REPLACED: groupId = " + orderGroupID + ", orderId = " + message.getString(17)); 			
			
			// prevent a race condition caused by multiple threads having a hold on the same groupId
			synchronized (orderGroupID.intern())
			{			
				DependentOrder dependentOrder = getDependentOrderFromGroupID(orderGroupID);
				if (dependentOrder != null)
				{
					// The replace report carries the new ID in field 17. The old ID comes from
					// replacedOrderIdMap and is null if no code 9 was seen for it.
					String newOrderId = message.getString(17);
					String oldOrderId = replacedOrderIdMap.get(newOrderId);
					dependentOrder.updateOrderIdIfChanged(message, oldOrderId, newOrderId);
				}
				else
				{
					// best-effort -- will add a child sub-action if it can't be resolved
					linkOrderToGroupAndSubAction(message);
				}
			}
		}		
	}
	
	
	/**
	 * Removes the sub-action for the message's main order ID, and the whole group once it has no sub-actions left.
	 * @param message the order report
	 */
	private void cleanOrderAction(OEMessage message)
	{
		String mainOrderID = OEUtil.getFieldDisplayString(message, 253); 
		// Only orders whose main order ID was mapped in linkOrderToGroupAndSubAction are found.
		DependentOrder dependentOrder = getDependentOrderFromMainID(mainOrderID);

		if (dependentOrder != null)
		{
			SingleOrderAction deleteAction = null;
			MultiAction scaledAction = dependentOrder.getMultiAction();
			for (NeoAction neoAction : scaledAction.getActions())
			{
				if (neoAction instanceof SingleOrderAction)
				{
					SingleOrderAction action = (SingleOrderAction) neoAction;
					OrderAttributes attributes = (OrderAttributes) action.getAttributes();
					StringAttribute saMainOrderID = (StringAttribute) attributes.getAttribute(253);

					if (saMainOrderID != null && mainOrderID.equals(saMainOrderID.getString()))
					{
						//One of the singleOrderActions matches the order ID from the OE Message.  
						//Cleanup and remove the singleOrderAction from the ScaledOrderAction

						//Performs an action cleanup because the singleOrderAction will not be executed
						action.cleanup();
						//Remove it from the set of dependentOrders
						synchronized (this)
						{
							remove(mainOrderID);
						}

						deleteAction = action;
						break;
					}
				}
			}

			// The sub-action is removed after the loop, so the list is not changed while it is
			// being iterated.
			if (deleteAction != null)
			{
				scaledAction.removeAction(deleteAction);
			}

			//If the last action is deleted then delete the entire order
			if (scaledAction.size() <= 0)
			{
				// An emptied group loses its group ID entry and its local mark. Main order ID
				// entries are removed only for sub-actions that matched.
				groupToDepOrderMap.remove(dependentOrder.getGroupID());
				localGroups.remove(dependentOrder.getGroupID());

				scaledAction.cleanup();
			}
		}
	}

	
	@Override
	public void handleMessage(OEMessageReceivedEvent event)
	{		
	    Preconditions.checkNotNull(event, "parameter 'event' may not be null");
	    
		OEMessage message = event.getMessage();		
		if(message != null)
		{		
			switch (message.getID())
			{
				// Only message ID 16 is handled, with the action code in field 25. Every other
				// message is ignored.
				case 16:
				{			
					OEField field = message.findField(25);
					if (field instanceof OEFieldAction)
					{
						int action = ((OEFieldAction)field).getInteger();
						
						switch (action)
						{
							case 1:
								linkOrderToGroupAndSubAction(message);
								break;
								
							case 4:
								startTrackingCanceledOrder(message);
								break;
								
							case 6:
							case 65113:
								// Codes 6 and 65113 clean up only orders whose code 4 was seen.
								// The call also removes the tracking entry.
								if (stopTrackingCanceledOrder(message.getString(17)))
								{
									cleanOrderAction(message);
								}
								break;
							
							case 9:
								startTrackingReplacedOrder(message);
								break;
						
							case 11:
							{
								// When a Replace occurs, update state of existing action.
								updateOrderActionAfterReplace(message);
								// Tracking stops after the update because
								// updateOrderActionAfterReplace still reads the old ID from
								// replacedOrderIdMap.
								stopTrackingReplacedOrder(message.getString(17));
								break;
							}
								
							case 14:
							case 65115:
							case 65116:
								stopTrackingReplacedOrder(message.getString(17));
								stopTrackingCanceledOrder(message.getString(17));
								
								//rolls back the changes to a single order action if an attempt
								//to modify the order was not successful.
								rollBackActionAttributes(message);
								break;
								
							case 65315:
							case 65316:
								cleanOrderAction(message);
								stopTrackingReplacedOrder(message.getString(17));
								break;

							default:
								break;
						}
					}
					
					break;
				}
				default:
					break;
					
			}
		}
	}
	
	
	private void rollBackActionAttributes(OEMessage message)
	{
		OEField field = message.findField(838);
		if (field != null)
		{
			// retrieve the group id from the new bundle order message 
			String orderGroupId = OEUtil.getFieldDisplayString(message, 838);
			
			// note: not protecting against contending writers
			DependentOrder dependentOrder = getDependentOrderFromGroupID(orderGroupId);
			if (dependentOrder != null)
			{
				logDebug("rolling back changes for bundled order: groupId = " + orderGroupId + ", orderId = " + message.getString(17));
				dependentOrder.rollBackActionAttributes(message);
			}
		}
	}

	
	/**
	 * Called when an order cancel is submitted
	 * @param message the order report
	 */
	private void startTrackingCanceledOrder(OEMessage message)
	{
		assert(message != null) : "parameter 'message' may not be null";
		String orderId = message.getString(17);
		
		// Assertions here run only when enabled at JVM start.
		assert(orderId != null && orderId.isEmpty() == false) : "order ID is not valid";
		
		canceledOrderIds.add(orderId);
	}

	
	/**
	 * Called when a cancel event occurs or no longer needs to be tracked.  Returns whether the 
	 * order ID was being tracked as canceled.
	 * @param orderId the order ID to stop tracking
	 */
	private boolean stopTrackingCanceledOrder(String orderId)
	{
		assert(orderId != null && orderId.isEmpty() == false) : "parameter 'orderId' is not valid";
		
		return canceledOrderIds.remove(orderId);
	}
	
	
	/**
	 * Raised when a replace is sent in.
	 * 
	 * @param message the order report
	 */
	private void startTrackingReplacedOrder(OEMessage message)
	{		
		assert(message != null) : "parameter 'message' may not be null";
		String oldOrderId = message.getString(17);
		String newOrderId = message.getString(44);

		assert(oldOrderId != null && oldOrderId.isEmpty() == false) : "old order ID is not valid";
		assert(newOrderId != null && newOrderId.isEmpty() == false) : "new order ID is not valid";
		
		// Example: a code 9 message with field 17 "A1" and field 44 "A2" stores A2 -> A1. The
		// later code 11 report with field 17 "A2" then renames the sub-action's client order ID
		// from "A1" to "A2".
		replacedOrderIdMap.put(newOrderId, oldOrderId);	
	}

	
	/**
	 * Null or empty IDs are ignored and return null; otherwise returns the replaced ID, or null if
	 * untracked.
	 */
	private String stopTrackingReplacedOrder(String orderId)
	{
		String result = null;
		if (orderId != null && orderId.isEmpty() == false) 
		{
			result = replacedOrderIdMap.remove(orderId);
		}
		return result;
	}

	
	/**
	 * Creates a new ScaledOrderAction from the fields of a newly routed order, holding a single
	 * sub-action named "0".
	 * 
	 * @param orderMessage the order report
	 */
	private ScaledOrderAction createAction(OEMessage orderMessage)
	{
	    assert(orderMessage != null) : "parameter 'orderMessage' may not be null";
		SingleOrderAction singleOrderAction = new SingleOrderAction();
		singleOrderAction.initAction();
		injectMessageFieldsIntoActionAttributes(orderMessage, singleOrderAction, true);
		
		// create a "multi-order action" without any sub-actions yet
		ScaledOrderAction multiOrderAction = new ScaledOrderAction("ticket");
		multiOrderAction.getActions().clear();
		
		StringAttribute symbolAttr = new StringAttribute(19, orderMessage.getSymbol());
		if (symbolAttr != null )
		{
			multiOrderAction.getAttributes().put(symbolAttr.getID(), symbolAttr );
		}
		
		// add the action to the MultiAction
		multiOrderAction.addAction(singleOrderAction);
		
		// the sub-action is named by its index in the MultiAction
		singleOrderAction.setName("0");
		
		return multiOrderAction;
	}
	
	
	/**
	 * Takes the properties of an order message (stored as fields) and inject the values into the respective order action
	 * via the OrderAttributeFactory.   
	 * 
	 * @param orderMessage the order report
	 * @param singleOrderAction the action receiving the attributes
	 * @param convertSharesToInteger whether a long share count is stored as an integer attribute
	 */
	private void injectMessageFieldsIntoActionAttributes(OEMessage orderMessage, SingleOrderAction singleOrderAction, boolean convertSharesToInteger)
	{
	    assert(orderMessage != null) : "parameter 'orderMessage' may not be null";
	    assert(singleOrderAction != null) : "parameter 'singleOrderAction' may not be null";
	    
		for (Enumeration<?> fields = orderMessage.getFields(); fields.hasMoreElements(); )
		{
			OEField field = (OEField) fields.nextElement();

			Attribute attribute = OrderAttributeFactory.oeAttributeFactory(field, true);
			if(attribute != null)
			{
				// The int cast keeps only the low 32 bits, so 2,147,483,648 shares becomes
				// -2,147,483,648.
				if (convertSharesToInteger && attribute instanceof LongAttribute && attribute.getID() == 22)
				{
					long shares = ((LongAttribute) attribute).getLong();
					attribute =  new IntegerAttribute(22, (int) shares);
				}
				// A later field with the same attribute ID overwrites an earlier one.
				singleOrderAction.getAttributes().put(attribute.getID(), attribute);
				continue;
			}
			
			// price and shares are critical fields
			if (field.getID() == 61 || field.getID() == 22)
			{
				logDebug("WARN: failed to transform critical field to attribute: fieldId=" + field.getID() + ", fieldClass=" + field.getClass().getSimpleName());
			}
		}
	}

	
	/**
	 * Marks the input groupId as a local group.
	 * 
	 * @param groupId the group ID
	 */
	void registerLocalGroup(String groupId)
	{
		// Null is rejected. Adding an existing group ID again changes nothing.
		Preconditions.checkNotNull(groupId, "parameter 'groupId' may not be null");
		localGroups.add(groupId);
	}
	
	
	public boolean isLocalGroup(String groupId)
	{
		return localGroups.contains(groupId);
	}
	
	
	private static void logDebug(String message)
	{
		// Prints only when OEDebug.debug is 2 or higher.
		if (OEDebug.debug >= 2)
		{
			StringOut.println(message); 
		}
	}
}
