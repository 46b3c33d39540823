package com.rentazo.fa.data.plugin.action;

import com.rentazo.allocationBunching.AllocationAction;
import com.rentazo.allocationBunching.MultiAllocationAction;
import com.rentazo.fa.data.USNumberFormatUtil;
import com.rentazo.fa.data.attribute.DoubleAttribute;
import com.rentazo.fa.data.attribute.IntegerAttribute;
import com.rentazo.fa.data.attribute.StringAttribute;
import com.rentazo.fa.data.oe.DependentOrder;
import com.rentazo.fa.data.oe.OEFieldOrderID;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleOrderAction;
import com.rentazo.fa.data.plugin.aggregationGroupPosition.AGPositionPendingQuantityHelper;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.OEUtil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A NeoAction composed of any number of sub actions, which may be handled as a single unit.
 */
public class MultiAction extends OrderAction
{

	/**
	 * Only set through setNew; false until then.
	 */
	private boolean	isNew;

	/**
	 * "actions" represents the actions in the UI. 
	 */
	protected List<NeoAction>	actions	= new CopyOnWriteArrayList<NeoAction>();

	/**
	 * "originalActions" is a backup copy of the actions, used to restore them in case something goes wrong. 
	 */
	protected List<NeoAction>	originalActions;

	/**
	 * Property key suffixes shared by createProperties and initialize. Renaming either one stops
	 * saved settings from being read back.
	 */
	protected static final String	numberOfActionsKey	= "numberOfActions";	//$NON-NLS-1$
	protected static final String	actionIDKey			= "actionIDKey";		//$NON-NLS-1$

	public MultiAction()
	{
		super(NeoAction.class);
	}

	/**
	 * @param name
	 */
	public MultiAction(String name)
	{
		super(NeoAction.class);
		setName(name);
	}

	public void initAction()
	{

	}

	/**
	 * Make a deep clone of this action, cloning each of its sub actions as well.
	 * 
	 * @return clone of self
	 */
	public NeoPlugin clone()
	{
		MultiAction newAction = (MultiAction) super.clone();
		// A fresh list, so the cloned sub actions go into the clone's own list and never into this
		// one's.
		newAction.actions = new CopyOnWriteArrayList<NeoAction>();
		for (int i = 0; i < this.actions.size(); i++)
		{
			NeoAction subAction = this.getActionAt(i);
			NeoAction newSubAction = (NeoAction) subAction.clone();
			newAction.addAction(newSubAction);
		}

		return newAction;
	}

	public int size()
	{
		return actions.size();
	}

	/**
	 * Removes from the end of the actions list until it is of size newSize.
	 * 
	 * @param newSize
	 */
	public void trimTo(int newSize)
	{
		// A newSize of zero or less empties the list. A newSize at or above the current size
		// changes nothing.
		while( actions.size() > newSize)
		{
			actions.remove(actions.size()-1); //remove one element from the end
		}
	}
	
	/**
	 * Get the action at position index.
	 * 
	 * @param index
	 * @return the action, or null if the index is out of range
	 */
	public NeoAction getActionAt(int index)
	{
		// An out-of-range index returns null instead of throwing, so callers must check the
		// result.
		try
		{
			return actions.get(index);
		}
		catch (IndexOutOfBoundsException e)
		{
			return null;
		}
	}

	public void addAction(NeoAction inAction)
	{
		actions.add(inAction);
	}

	public void removeAction(NeoAction inAction)
	{
		actions.remove(inAction);
	}

	public List<NeoAction> getActions()
	{
		// Returns the live list, so changes made through it change this action.
		return actions;
	}

	public List<NeoAction> getActionsClone()
	{
		// Only the list is new. The sub actions themselves are shared with this action.
		List<NeoAction> clone = new ArrayList<NeoAction>();
		clone.addAll(actions);
		return clone;
	}

	public Iterator<NeoAction> actionIterator()
	{
		// The iterator is over a snapshot of the CopyOnWriteArrayList and does not support remove.
		return actions.iterator();
	}

	/**
	 * Confirms each of the sub actions.
	 */
	public void confirm()
	{
		for (NeoAction action : actions)
		{
			action.confirm();
		}
	}

	/**
	 * Edits each of the sub actions.
	 */
	public void edit()
	{
		for (NeoAction action : actions)
		{
			action.edit();
		}
	}

	/**
	 * Initializes each of the sub actions; returns the result of the last one.
	 */
	public boolean initialize()
	{
		// An empty list returns false. Each result overwrites the previous one.
		boolean okButtonClicked = false;
		for (NeoAction action : actions)
		{
			okButtonClicked = action.initialize();
		}
		return okButtonClicked;
	}

	/**
	 * Tags, splits and finishes each of the sub actions.
	 */
	public boolean finish()
	{
		OrderAttributes oa = null;
		StringAttribute groupAttribute = null;

		int actionFlag = 0;
		boolean isGroupedOrder = false;
		// check if this is a grouped order.
		if (this instanceof MultiOrderAction)
		{
			actionFlag = ((MultiOrderAction) this).getActionFlag();
		}
		// Bit 8 of the action flag marks a grouped order. Only a MultiOrderAction can set it here.
		if ((actionFlag & 8) == 8)
		{
			isGroupedOrder = true;
		}

		// determine if, and what type of, this order needs to be tagged as.
		String orderSource = null;
		String actionType = getType();
		String actionName = getName();
		// The type checks come first, so a grouped order of one of these types is tagged single or
		// multi, not bundled.
		if ("SingleLeggedOrderAction".equalsIgnoreCase(actionType))
		{
			orderSource = "action,single";
		}
		else if ("MultiOrderAction".equalsIgnoreCase(actionType))
		{
			orderSource = "action,multi";
		}
		else if (isGroupedOrder)
		{
			orderSource = "action,bundled";
		}

		// set the order source
		if (orderSource != null)
		{
			PluginAttributes attributes = getAttributes();
			if (attributes instanceof OrderAttributes)
			{
				String fullOrderSource = OEUtil.getOrderSourceString(orderSource, actionName);
				oa = (OrderAttributes) attributes;
				oa.put(new StringAttribute(1831, fullOrderSource));
			}
		}

		// check if we need to create a group ID
		if (isGroupedOrder)
		{
			// create a group ID
			OEFieldOrderID groupID = new OEFieldOrderID(838, OEServerConnection.getConnectionID(), OEServerConnection.getSequenceNumber());

			// create the string attribute
			groupAttribute = new StringAttribute(838, groupID.getString());

			// switch on order dependency.
			DependentOrder.createDependentOrder(groupAttribute.toString(), this, true);

		}

		// Collects the kept splits of every sub action. The actions list is rebuilt from this
		// below.
		ArrayList<NeoAction> actionList = new ArrayList<NeoAction>();

		// update the attributes.
		for (NeoAction action : actions)
		{
			PluginAttributes attributes = action.getAttributes();
			if (attributes instanceof OrderAttributes)
			{
				// insert the group ID if we have it.
				oa = (OrderAttributes) attributes;
				if (isGroupedOrder)
				{
					oa.put(groupAttribute.getID(), groupAttribute);
				}

				// set the order source
				if (orderSource != null)
				{
					String fullOrderSource = OEUtil.getOrderSourceString(orderSource, actionName);
					oa.put(new StringAttribute(1831, fullOrderSource));
				}
			}

			// handle the case when this action is a multi-allocation action (a grouped trade allocation) and the share quantity for an allocation is 0.
			if (this instanceof MultiAllocationAction)
			{
				// get the qty attribute, skip if not 1 or more shares
				Object att = attributes.get(22);
				if (att instanceof IntegerAttribute)
				{
					IntegerAttribute sharesAttribute = (IntegerAttribute) attributes.get(22);
					if (sharesAttribute != null)
					{
						int val = sharesAttribute.getInteger();
						if (val <= 0)
						{
							continue; // <=0; so early out on integers
						}
					}

				}
				else if (att instanceof DoubleAttribute)
				{
					DoubleAttribute sharesAttribute = (DoubleAttribute) attributes.get(22);
					if (sharesAttribute != null)
					{
						double val = sharesAttribute.getDouble();
						if (val <= 0)
						{
							continue; // <=0; so early out on doubles
						}
					}
				}
			}

			if (action instanceof OrderAction)
			{
				// turn off the send on finish.
				((OrderAction) action).setSendOrderOnFinish(false);

			}
			// Clearing inside the loop does not end it: the for-each walks a snapshot of the
			// CopyOnWriteArrayList, so the remaining sub actions are still visited.
			actions.clear();

			// split orders
			NeoPlugin theActions[] = AGPositionPendingQuantityHelper.handleSplitOrder(action);

			// keep only the splits that were not aborted
			for (NeoPlugin splitAction : theActions)
			{
				if (splitAction != null && !splitAction.isAborted())
				{
					actionList.add((NeoAction) splitAction);
				}
			}
		}

		boolean isValid = true;
		int rowNum = 0;
		for (NeoAction act : actionList)
		{
			// Stops at the first finish that returns false. Later splits are neither added back
			// nor finished, and false is returned.
			if (!isValid)
				break;

			actions.add(act);

			// make sure that we have set number of legs on each of the attributes
			if (act instanceof MultiAllocationAction || act instanceof AllocationAction)
			{
				// Counts only allocation actions, so leg numbers run 1, 2, 3 across them.
				rowNum++;
				PluginAttributes attributes = act.getAttributes();
				IntegerAttribute legCountAtt = (IntegerAttribute) attributes.get(678);
				// The leg count is set only when it is missing or zero or less. It uses the number
				// of all kept splits: with 3 kept, the count is 3.
				if ((legCountAtt == null) || (legCountAtt.getInteger() <= 0))
				{
					legCountAtt = new IntegerAttribute(678, actionList.size());
					attributes.put(legCountAtt.getID(), legCountAtt);
				}
				// set the leg number
				IntegerAttribute legNumberAtt = new IntegerAttribute(682, rowNum);
				attributes.put(legNumberAtt.getID(), legNumberAtt);
			}
			isValid = act.finish();

		}

		return isValid;
	}

	/**
	 * @param keyname
	 * @param inProperties
	 */
	public void createProperties(String keyname, Properties inProperties)
	{
		super.createProperties(keyname, inProperties);
		// write the numberOfActions
		int numberOfActions = actions.size();
		// The count is written here and read back first by initialize, which then looks up
		// actionIDKey0 through actionIDKey(count-1).
		inProperties.setProperty(makeKey(keyname, numberOfActionsKey), Integer.toString(numberOfActions));

		for (int i = 0; i < actions.size(); i++)
		{
			NeoAction action = actions.get(i);
			// Each sub action's settings are keyed by its index twice, as initialize reads them back.
			action.createProperties(Integer.toString(i) + i, inProperties); // create a unique name for this multiOrder setting

			// write out the ID
			inProperties.setProperty(makeKey(keyname, actionIDKey + i), action.getID());
		}
	}

	/**
	 * @param nameKey
	 * @param definedProps
	 */
	protected void orderActionInitialize(String nameKey, Properties definedProps) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException,
			InvocationTargetException
	{
		// Calls the superclass initialize directly, so the OrderAction state is read without
		// rebuilding sub actions.
		super.initialize(nameKey, definedProps);
	}

	/**
	 * Reconstructs the sub actions from the given properties.
	 * 
	 * @param nameKey
	 * @param definedProps
	 */
	public void initialize(String nameKey, Properties definedProps) throws ClassNotFoundException, NoSuchMethodException, InstantiationException, IllegalAccessException,
			InvocationTargetException
	{
		orderActionInitialize(nameKey, definedProps); // initialize OrderAction variables

		// read the number of actions, then reconstruct them
		String numberOfActionsString = definedProps.getProperty(makeKey(nameKey, numberOfActionsKey));
		int numberOfActions = 0;
		try
		{
			// A count that fails to parse leaves numberOfActions at 0, so no sub actions are
			// rebuilt.
			numberOfActions = USNumberFormatUtil.parseInt(numberOfActionsString);
		}
		catch (NumberFormatException e)
		{
			e.printStackTrace();
		}

		// create and initialize the actions
		for (int i = 0; i < numberOfActions; i++)
		{
			String actionID = definedProps.getProperty(makeKey(nameKey, actionIDKey + i));

			// Every sub action is rebuilt as a SingleOrderAction named by its index and read under
			// getName() + i.
			SingleOrderAction singleAction = new SingleOrderAction(Integer.toString(i));
			singleAction.setID(actionID);
			singleAction.initialize(singleAction.getName() + i, definedProps);
			addAction(singleAction);
		}
	}
	
	/**
	 * Passes the trigger on to each of the sub actions.
	 */
	public void handleTrigger(TriggerReceivedEvent event)
	{
		for (NeoAction action : actions)
		{
			action.handleTrigger(event);
		}
	}

	public void generateUniqueID()
	{
		// This action's ID is generated first, then a separate ID for each sub action.
		super.generateUniqueID();

		// set a unique id on each of the sub actions
		for (int i = 0; i < this.actions.size(); i++)
		{
			NeoAction subAction = this.getActionAt(i);
			subAction.generateUniqueID();
		}
	}

	static final ResourceHandler	theStringBundle				= ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
	public static final String		PLUGIN_VARIETY_DESCRIPTION	= theStringBundle.getString("PluginVariety_OrderMulti");

	public String getPluginVarietyDescription()
	{
		return PLUGIN_VARIETY_DESCRIPTION;
	}

	public Class<?> getPluginVarietyClass()
	{
		return MultiAction.class;
	}

	/**
	 * check if each of the actions is allowed to have a particular attribute
	 * 
	 * @param attributeID to check
	 * @return true if is permissible in all the actions, false otherwise
	 */
	public boolean isCollectivelyPermissibleAttribute(int attributeID)
	{
		boolean isPermissible = true;
		for (NeoAction subAction : actions)
		{
			// Assumes every sub action has OrderAttributes. Null attributes are skipped, and an
			// empty list returns true.
			OrderAttributes attributes = (OrderAttributes) subAction.getAttributes();
			if (attributes != null)
			{
				if (!attributes.isPermissibleAttribute(attributeID))
				{
					isPermissible = false;
					break;
				}
			}
		}
		return isPermissible;
	}

	public void cleanup()
	{

	}

	/**
	 * @return whether or not this is a new multi action.
	 */
	public boolean isNew()
	{
		return isNew;
	}

	/**
	 * @param isNew
	 */
	public void setNew(boolean isNew)
	{
		this.isNew = isNew;
	}

	/**
	 * Creates a backup of the action list. 
	 */
	public void createOriginalActionList()
	{
		// Clones are stored, so later edits to actions leave the backup unchanged.
		originalActions = new ArrayList<NeoAction>();
		for (NeoAction action : actions)
		{
			NeoAction clonedAction = (NeoAction) action.clone();
			originalActions.add(clonedAction);
		}
	}

	/**
	 * restores the list of actions to the saved copy
	 */
	public void restoreOriginalActionList()
	{
		// Does nothing if no backup was made.
		if (originalActions != null)
		{
			actions.clear();
			for (NeoAction action : originalActions)
			{
				// The backup objects themselves are put back, not copies, so later edits also
				// change the backup.
				actions.add(action);
			}
		}
	}
}
