/*
 * Defines a composite order action whose confirm, edit, initialize and finish-trigger handling go
 * to ability classes installed by class name when the action is built. It rebuilds its child
 * AllocationAction instances from a flat Properties set, grouping keys by their first
 * dot-separated segment and handing each child its group. The helper plugins of this action can be
 * cloned into every child. Its from-account, commission map and trade message are kept in the
 * attribute set under fixed integer ids, and their getters and setters print and swallow any
 * failure.
 */
package com.rentazo.allocationBunching;

import com.rentazo.allocationBunching.data.commission.ABCommissionMap;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.HandleTriggerAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.MultiAction;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.util.StringOut;

import java.lang.reflect.InvocationTargetException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

public class MultiAllocationAction extends MultiAction {

	/**
	 * Both constructors run initAction, so abilities and attributes are installed before the
	 * action is used.
	 */
	public MultiAllocationAction() {
		super();
		this.initAction();
	}

	public MultiAllocationAction(String name) {
		super(name);
		this.initAction();
	}

	@Override
	public void initAction() {
		this.initAbilities();
		this.initAttributes();
	}

	/**
	 * Each setter is given a class name. An InstantiationException or IllegalAccessException is
	 * printed, and the collection is installed anyway.
	 */
	protected void initAbilities() {
		PluginAbilityCollection actionAbilityCollection = new PluginAbilityCollection(
				NeoAction.class);
		try {
			actionAbilityCollection
					.setInitializeAbility("com.rentazo.fa.view.action.defaultactions.MultiAllocationInitializeAbility");
			actionAbilityCollection
					.setEditAbility("com.rentazo.fa.view.action.defaultactions.MultiAllocationEditAbility");
			actionAbilityCollection
					.setConfirmAbility("com.rentazo.fa.view.action.defaultactions.MultiAllocationConfirmAbility");
			actionAbilityCollection.setHandleTriggerAbility("com.rentazo.fa.view.action.defaultactions.MultiAllocationHandleTriggerAbility");
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		super.setAbilityCollection(actionAbilityCollection);
	}

	@Override
	public void confirm() {
		// These three methods call the installed abilities with no null check, so they rely on
		// initAbilities having set each one.
		this.abilityCollection.getConfirmAbility().performAbility(this);
	}

	@Override
	public void edit() {
		this.abilityCollection.getEditAbility().performAbility(this);
	}

	@Override
	public boolean initialize() {
		return this.abilityCollection.getInitializeAbility().performAbility(this);
	}

	private void initAttributes() {
		// The accessors below store their values in this OrderAttributes instance.
		super.setAttributes(new OrderAttributes());
	}

	@Override
	public void handleTrigger(TriggerReceivedEvent event) {
		// Only a FinishTriggeredEvent goes to the handle-trigger ability, and only if one is
		// installed. Every other trigger is passed to the superclass.
		Object object = event.getTrigger();
		if (object instanceof FinishTriggeredEvent) {
			HandleTriggerAbility ability = this.abilityCollection.getHandleTriggerAbility();
			if (ability != null)
			ability.performAbility(this, event);
		}
		else super.handleTrigger(event);
	}
	
	@Override
	public void initialize(String nameKey, Properties definedProps) throws ClassNotFoundException, NoSuchMethodException,
			InstantiationException, IllegalAccessException, InvocationTargetException {
		// The base order-action state is restored first, then the sub-actions.
		orderActionInitialize(nameKey, definedProps);
		
		String numberOfActionsString = definedProps.getProperty(makeKey(nameKey, "numberOfActions"));
		// If parsing throws NumberFormatException, the exception is printed and the count stays 0,
		// so no sub-actions are built.
		int numberOfActions = 0;
		try {
			 numberOfActions = USNumberFormatUtil.parseInt( numberOfActionsString );
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		//Split up properties into a map keyed by the first part of each property key
		HashMap<String, Properties> propsMap = new HashMap<String, Properties>();
		Iterator propsIterator = definedProps.keySet().iterator();

		while( propsIterator.hasNext() )
		{
			String key = (String)propsIterator.next();
			// Keys "a.x" and "a.y" both go into the group under "a", and a key with no dot is
			// grouped under the whole key. Each group keeps the full original keys and values.
			String []keyParts = key.split("\\.");

			if( propsMap.containsKey( keyParts[0]) )
			{
				Properties prop = propsMap.get(keyParts[0]);
				prop.put(key, definedProps.get(key));
			}
			else
			{
				Properties prop = new Properties();
				prop.put(key, definedProps.get(key));
				propsMap.put( keyParts[0], prop);
			}
		}

		//Reinitialize the sub actions from any stored properties
		for( int i = 0; i < numberOfActions; i++ )
		{
			// With numberOfActions 3, this reads IDs for indexes 0, 1 and 2, one for each
			// sub-action.
			String actionID = definedProps.getProperty(makeKey(nameKey, "actionIDKey" + i ));

			//Create a new action, and initialize it based off the properties
			AllocationAction singleAction = new AllocationAction(Integer.toString(i));

			//set the actionID then add the plugin
			singleAction.setID(actionID);
			// The child's property group is looked up by its name with the index appended. If no
			// group has that prefix, null is passed to initialize.
			String singleActionName =  singleAction.getName().concat(Integer.toString(i));
			singleAction.initialize(singleActionName, propsMap.get( singleActionName));
			// Children are added in index order.
			addAction( singleAction );
		}

	}

	/**
	 * Clones all helper plugins into the subActions,<br>
	 * from this class's helper plugin HashMap<br>
	 * into each sub Action's helper plugin HashMap.
	 */
	public void cloneHelperPluginsIntoSubActions() {
		Iterator<NeoAction> subActionIterator = actionIterator();
		while (subActionIterator.hasNext()) {
			NeoAction subAction = subActionIterator.next();
			cloneHelperPluginsIntoSubAction(subAction);
		}
	}
	
	/**
	 * Clones each helper plugin of THIS action into the sub action's
	 * helper plugin map under the same key.
	 * @param subAction
	 */
	protected void cloneHelperPluginsIntoSubAction(NeoAction subAction) {
		HashMap<?, ?> actionHelperPlugins = this.getHelperPluginMap();
		// Nothing is done when this action has no helpers.
		if (actionHelperPlugins.size() > 0) {
			Collection<?> helperKeys = actionHelperPlugins.keySet();
			HashMap<Object,Object> subActionHelperPlugins = subAction.getHelperPluginMap();
			Iterator<?> helperKeyIterator = helperKeys.iterator();
			while (helperKeyIterator.hasNext()) {
				Object helperKey = helperKeyIterator.next();
				Object helper = actionHelperPlugins.get(helperKey); // get the Helper Plugin for helperKey;
				// Only NeoPlugin values are copied, and others are skipped. Each child gets its
				// own clone, which replaces any entry it already had under the same key.
				if (helper instanceof NeoPlugin) {
					NeoPlugin helperPlugin = (NeoPlugin)helper;
					NeoPlugin clonedHelperPlugin = helperPlugin.clone();
					subActionHelperPlugins.put(helperKey, clonedHelperPlugin );
				}
			}
		}
	}
	
	// ==========================================================
	// Override NeoAction Methods.
	// ==========================================================
	@Override
	public String getComponentVarietyDescription() {
		// Both variety methods report the allocation-bunching component rather than this class.
		return AllocationBunchingActionTag.COMPONENT_NAME;
	}
	@Override
	public Class<?> getComponentVarietyClass() {
		return AllocationBunchingAction.class;
	}
	
	// ==========================================================
	// AllocationBunching Methods.
	// ==========================================================
	/*
	 * The number of the account to move the allocation FROM (attribute 60).
	 */
	public int getFromAccount() {
		// Returns -1 when attribute 60 is absent or when reading it throws, for instance if the
		// stored value is not an IntegerAttribute, since the failed cast is caught and printed.
		int fromAccount = -1;
		try {
			PluginAttributes attributes = this.getAttributes();
			IntegerAttribute fromAccountAttribute = (IntegerAttribute)attributes.get(60);
			if (fromAccountAttribute != null) {
				fromAccount = fromAccountAttribute.getInteger();
			} 
		} catch (Exception ex) {
			StringOut.printException(ex);
		}
		return fromAccount;
	}
	public void setFromAccount(int accountNumber) {
		try {
			PluginAttributes attributes = this.getAttributes();
			IntegerAttribute fromAccountAttribute =
					new IntegerAttribute(60, accountNumber);
			// Keyed by the attribute's own ID, built from the 60 passed to it, so this replaces
			// any earlier from-account value.
			attributes.put(fromAccountAttribute.getID(), fromAccountAttribute);
		} catch (Exception ex) {
			StringOut.printException(ex);
		}
	}

	/*
	 * The commission map, stored as attribute 65458.
	 */
	public ABCommissionMap getCommissionMap() {
		try {
			PluginAttributes additionalAttributes = this.getAttributes();
			// Whatever get returns is cast. A cast failure is printed, and null is returned.
			return (ABCommissionMap)additionalAttributes.get(65458);
		} catch (Exception ex) {
			StringOut.printException(ex);
		}
		return null;
	}
	public void setCommissionMap(ABCommissionMap commissionMap) {
		try {
			PluginAttributes attributes = this.getAttributes();
			// Replaces whatever is stored under 65458.
			attributes.put(65458, commissionMap);
		} catch (Exception ex) {
			StringOut.printException(ex);
		}
	}

	/*
	 * The originating trade message, stored as attribute 65457.
	 */
	public OEMessage getTradeMessage() {
		try {
			PluginAttributes additionalAttributes = this.getAttributes();
			// The same pattern as getCommissionMap: a failed cast or lookup is printed, and null
			// is returned.
			return (OEMessage)additionalAttributes.get(65457);
		} catch (Exception ex) {
			StringOut.printException(ex);
		}
		return null;
	}
	public void setTradeMessage(OEMessage message) {
		try {
			PluginAttributes attributes = this.getAttributes();
			// Overwrites any message already held under 65457.
			attributes.put(65457, message);
		} catch (Exception ex) {
			StringOut.printException(ex);
		}
	}
	
}
