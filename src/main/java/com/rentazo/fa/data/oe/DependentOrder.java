/*
 * Tracks a group of orders as one MultiAction, with each sub-action matched to incoming order
 * messages. A sub-action matches a message when field 839 of both, split on ':', gives the same
 * group part and action part. createDependentOrder builds the order and registers it with the
 * DependentOrderManager singleton, which marks the group local when asked. After that, three
 * methods update sub-actions from messages: one for new orders, one for replaces, and one for
 * failed modifications. Each walks getActionsClone() of the shared multiAction.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.util.OEUtil;
import com.rentazo.util.StringOut;

import java.util.List;

/**
 * Both fields are set once in the constructor; multiAction is the result of cloning the caller's
 * action, not the caller's action itself.
 */
public class DependentOrder 
{
	private final String groupId;
	private final MultiAction multiAction;
	
	/**
	 * A local group is registered before the order is added to the manager's group map. Adding
	 * replaces any earlier order with the same groupID in that map.
	 */
	public static DependentOrder createDependentOrder(String groupID, MultiAction orderAction, boolean isLocal)
	{
		DependentOrderManager manager = DependentOrderManager.getOrderManager();
		DependentOrder dependentOrder = new DependentOrder(groupID, orderAction, isLocal);
		if (isLocal)
		{
			manager.registerLocalGroup(groupID);
		}
		manager.addDependentOrder(dependentOrder);
		return dependentOrder;
	}
		
	
	/**
	 * Private, so every instance comes from createDependentOrder and is therefore known to the
	 * manager.
	 */
	private DependentOrder(String groupId, MultiAction action, boolean isLocal)
	{
		this.groupId = groupId;

		multiAction = (MultiAction) action.clone();
		if (isLocal)
		{
			// a local group starts without any sub-actions
			List<NeoAction> singleOrderList = multiAction.getActions();
			singleOrderList.clear();
		}

		PluginAbilityCollection abilities = multiAction.getAbilityCollection();
		try
		{
			// Failures setting the edit ability are printed and swallowed, so the order is still
			// built and registered without that ability.
			abilities.setEditAbility("com.rentazo.fa.view.action.defaultactions.GroupOrderEditAbility");
		} catch (InstantiationException e)
		{
			e.printStackTrace();
		} catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
	}
	
	public MultiAction getMultiAction()
	{
		return multiAction;
	}
	
	
	/**
	 * The caller's action is never added: its clone gets the finish ability and is appended. A
	 * finish-ability failure is printed, and the clone is added anyway.
	 */
	public void addSingleOrderAction(SingleOrderAction singleAction)
	{
		if (multiAction != null)
		{
			SingleOrderAction clonedAction = (SingleOrderAction) singleAction.clone();
			
			// assign Finish Ability to single orders
			PluginAbilityCollection abilities = clonedAction.getAbilityCollection();
			try
			{
				abilities.setFinishAbility("com.rentazo.fa.view.action.defaultactions.OrderReplaceFinishAbility");
			} catch (InstantiationException e)
			{
				e.printStackTrace();
			} catch (IllegalAccessException e)
			{
				e.printStackTrace();
			}

			
			multiAction.addAction(clonedAction);
		}
	}
	
	public String getGroupID()
	{
		return groupId;	
	}
		
	public void updateSubActionFromNewMessage(OEMessage oeMessage)
	{
		// Example: "G7:2" gives group "G7" and action "2". A value without ':' falls back to
		// action "msg" here and to "action" for sub-actions, so two colon-less values never match
		// each other.
		String[] messageIdTokens = OEUtil.getFieldDisplayString(oeMessage, 839).split(":");
		String messageGroupId = (messageIdTokens != null ? messageIdTokens[0] : "msg");
		String messageActionId = ((messageIdTokens != null && messageIdTokens.length > 1) ? messageIdTokens[1] : "msg");

		// Only the first matching sub-action is considered, because the loop breaks after it
		// whether or not its fields were copied.
		for (NeoAction action : multiAction.getActionsClone())
		{
			OrderAttributes attributes = ((OrderAttributes) action.getAttributes());
			StringAttribute originatorAttribute = (StringAttribute) attributes.getAttribute(839);
			if (originatorAttribute == null)
			{
				continue;
			}
			
			String[] actionIdTokens = originatorAttribute.toString().split(":");
			String actionGroupId = (actionIdTokens != null ? actionIdTokens[0] : "action");
			String actionActionId = ((actionIdTokens != null && actionIdTokens.length > 1) ? actionIdTokens[1] : "action");
			
			if (actionGroupId.equals(messageGroupId) && actionActionId.equals(messageActionId))
			{
				String messageMainOrderID = OEUtil.getFieldDisplayString(oeMessage, 253);
				
				/*
				 * The message fields are copied onto the sub-action unless it already has a main
				 * order ID and belongs to a local group.
				 */
				StringAttribute actionMainOrderId = (StringAttribute) attributes.getAttribute(253);
				// A sub-action of a local group keeps its existing main order ID and fields. Any
				// other match is overwritten with the message's values.
				if (actionMainOrderId == null || DependentOrderManager.getOrderManager().isLocalGroup(groupId) == false)
				{
					logDebug("associating order with sub-action: " + messageMainOrderID + "<-->" + originatorAttribute.toString());
									
					StringAttribute mainOrderIdAttribute = new StringAttribute(253, messageMainOrderID);
					attributes.put(Integer.valueOf(mainOrderIdAttribute.getID()), mainOrderIdAttribute);				
					
					String accountString = OEUtil.getFieldDisplayString(oeMessage, 24);
					StringAttribute accountAttribute = new StringAttribute(24, accountString);
					attributes.put(Integer.valueOf(accountAttribute.getID()), accountAttribute);
					
					// Fields 49, 51 and 29 are copied only when the message has them; when one is
					// absent it is logged and the sub-action keeps its earlier value.
					OEFieldLong idNumField = (OEFieldLong) oeMessage.findField(49);
					if (idNumField != null)
					{
						IntegerAttribute idNumAttribute = new IntegerAttribute(49, idNumField.getInteger());
						attributes.put(Integer.valueOf(idNumAttribute.getID()), idNumAttribute);
					}
					else
					{
						logDebug("bundled order missing iOE_IDNUM field, groupId=" + groupId);
					}

					OEFieldLong connectID = (OEFieldLong)oeMessage.findField(51);
					if(connectID != null)
					{
						IntegerAttribute connectIdAttribute = new IntegerAttribute(51, connectID.getInteger());
						attributes.put(Integer.valueOf(connectIdAttribute.getID()), connectIdAttribute);
					}
					else
					{
						logDebug("bundled order missing iOE_CONNECT_ID field, groupId=" + groupId);
					}
					
					
					// the main order ID stands in as the client order ID of the sub-action
					StringAttribute clientOrderIdAttribute = new StringAttribute(17, messageMainOrderID);
					attributes.remove(17);
					attributes.put(Integer.valueOf(clientOrderIdAttribute.getID()), clientOrderIdAttribute);
					
					
					OEFieldLong exchange = (OEFieldLong) oeMessage.findField(29);
					if (exchange != null)
					{
						IntegerAttribute exchangeAttribute = new IntegerAttribute(29, exchange.getInteger());
						attributes.put(Integer.valueOf(exchangeAttribute.getID()), exchangeAttribute);
					}
					else
					{
						logDebug("bundled order missing iOE_EXCHANGE field, groupId=" + groupId);
					}					
				}
				
				break;
			}
		}		
	}
	
	
	/*
	 * Detects order ID change on Replaces, and updates sub-action accordingly.
	 * It also updates price and quantity for the sub-action from the replace message 
	 * when it resolves to the matching sub-action object.
	 */
	public void updateOrderIdIfChanged(OEMessage oeMessage, String oldOrderId, String newOrderId)
	{
		// Uses the same ':' matching as updateSubActionFromNewMessage, but also requires the
		// sub-action's field 17 to equal oldOrderId, ignoring case. Example: oldOrderId "A1" and a
		// sub-action holding "a1" match, so field 17 becomes newOrderId.
		String[] messageIdTokens = OEUtil.getFieldDisplayString(oeMessage, 839).split(":");
		String messageGroupId = (messageIdTokens != null ? messageIdTokens[0] : "msg");
		String messageActionId = ((messageIdTokens != null && messageIdTokens.length > 1) ? messageIdTokens[1] : "msg");

		for (NeoAction neoAction : multiAction.getActionsClone())
		{
			SingleOrderAction action = (SingleOrderAction) neoAction;
			OrderAttributes attributes = (OrderAttributes) action.getAttributes();
			StringAttribute originatorAttribute = (StringAttribute) attributes.getAttribute(839);
			if (originatorAttribute == null)
			{
				continue;
			}
			
			String[] actionIdTokens = originatorAttribute.toString().split(":");
			String actionGroupId = (actionIdTokens != null ? actionIdTokens[0] : "action");
			String actionActionId = ((actionIdTokens != null && actionIdTokens.length > 1) ? actionIdTokens[1] : "action");
			
			if (actionGroupId.equals(messageGroupId) && actionActionId.equals(messageActionId))
			{
				StringAttribute mainOrderIdAttr = (StringAttribute) attributes.getAttribute(253);
				if (mainOrderIdAttr != null)
				{
					logDebug("Existing mainOrderID-->" + mainOrderIdAttr.toString());
				}

				StringAttribute orderIdClientAttr = (StringAttribute) attributes.getAttribute(17);
				// A sub-action without field 17 is compared as the text "empty".
				String actionOrderIdClient = (orderIdClientAttr != null ? orderIdClientAttr.toString() : "empty");
				logDebug("sub-action orderIdClient = " + actionOrderIdClient);
			
				// A null or empty oldOrderId means no replace was tracked for this order ID. The
				// loop continues instead of breaking, so no sub-action is changed.
				if (actionOrderIdClient == null || oldOrderId == null || oldOrderId.length() <= 0)
				{
					continue;
				}

				if (actionOrderIdClient.equalsIgnoreCase(oldOrderId) == false)
				{
					logDebug("message orderIdClient (" + oldOrderId + ") does not match sub-action's orderIdClient (" + actionOrderIdClient + ") -- skipping");
					// On a mismatch the loop continues, so a later sub-action with the same group
					// and action parts can still match.
					continue;
				}
			
			StringAttribute newClientOrderIDAttribute = new StringAttribute(17, newOrderId);
			
			attributes.remove(17);
			attributes.put(Integer.valueOf(newClientOrderIDAttribute.getID()), newClientOrderIDAttribute);
			logDebug("updated sub-action's orderIDClient attribute: " + actionOrderIdClient + " --> " + newOrderId);
			
			// Writes the message's price and size first, then clears the price and size stacks
			// that rollBackActionAttributes pops from.
			updateActionAttributesFromMessage(attributes, oeMessage);
			action.clearPriceAttributeStack();
			action.clearSizeAttributeStack();
			
			break;
			}
		}
	}

	
	/**
	 * Price 61 is replaced only when the message carries it. Size 22 is always rewritten from
	 * getNumShares().
	 */
	private void updateActionAttributesFromMessage(OrderAttributes attributes, OEMessage oeMessage)
	{
		OEFieldPrice priceField = oeMessage.getPrice(61);
		if (priceField != null)
		{
			DoubleAttribute newPriceAttribute = new DoubleAttribute(61, priceField.getDouble());
			attributes.remove(61);
			attributes.put(Integer.valueOf(newPriceAttribute.getID()), newPriceAttribute);			
		}
		else
		{
			logDebug("bundled order message missing dOE_PRICE field, groupId=" + groupId);
		}
			
		IntegerAttribute newSizeAttribute = new IntegerAttribute(22, oeMessage.getNumShares());
		attributes.remove(22);
		attributes.put(Integer.valueOf(newSizeAttribute.getID()), newSizeAttribute);		
	}
		
	
	/*
	 * Called when a cancel/replace attempt on the bundle order encounters an error.  Restores the 
	 * price and quantity attributes of the matching sub-actions to the pre-replace values.
	 */
	void rollBackActionAttributes(OEMessage oeMessage)
	{
		// Unlike the other update methods there is no break, so every matching sub-action pops one
		// price and one size entry.
		String[] messageIdTokens = OEUtil.getFieldDisplayString(oeMessage, 839).split(":");
		String messageGroupId = (messageIdTokens != null ? messageIdTokens[0] : "msg");
		String messageActionId = ((messageIdTokens != null && messageIdTokens.length > 1) ? messageIdTokens[1] : "msg");

		for (NeoAction neoAction : multiAction.getActionsClone())
		{
			SingleOrderAction action = (SingleOrderAction) neoAction;
			OrderAttributes attributes = (OrderAttributes) action.getAttributes();
			StringAttribute originatorAttribute = (StringAttribute) attributes.getAttribute(839);
			if (originatorAttribute == null)
			{
				continue;
			}
			
			String[] actionIdTokens = originatorAttribute.toString().split(":");
			String actionGroupId = (actionIdTokens != null ? actionIdTokens[0] : "action");
			String actionActionId = ((actionIdTokens != null && actionIdTokens.length > 1) ? actionIdTokens[1] : "action");
			
			if (actionGroupId.equals(messageGroupId) && actionActionId.equals(messageActionId))
			{
				logDebug("[orderId=" + oeMessage.getString(139) + "] restoring price and size attributes to pre-modification-attempt values");
				action.popPriceAttribute();
				action.popSizeAttribute();
			}
		}		
	}
	

	
	/**
	 * Prints only when OEDebug.debug is 2 or higher, so the string concatenation at each call site
	 * happens even when nothing is printed.
	 */
	private static void logDebug(String message)
	{
		if (OEDebug.debug >= 2)
		{
			StringOut.println(message);
		}
	}	
}
