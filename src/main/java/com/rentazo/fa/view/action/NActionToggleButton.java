package com.rentazo.fa.view.action;

import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginNamedList;
import com.rentazo.fa.data.plugin.NeoPluginNamedListCollection;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.trigger.NToggleButtonTrigger;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Toggle button trigger that keeps a list of NeoAction IDs. The trigger key is only handed out while the first
 * action in the list still exists and is not deleted.
 */
public class NActionToggleButton extends NToggleButtonTrigger {
	/**
	 * The bundle and the message below are loaded once when the class loads and are shared by
	 * every button.
	 */
	protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.DefaultActionsLangBundle", IdeaLinkResourceLocationIdentifier
			.getResourceLocationIdentifier());
	protected static final String DELETED_ACTION_MESSAGE = theStringBundle.getString("NAB_DeletedActionMessage");

	protected String buttonName;
	protected List<String> actionIDs = new ArrayList<String>();

	/**
	 * Constructor. creates a new toggle button associated with no actions
	 * 
	 * @param buttonName
	 */
	public NActionToggleButton(String buttonName) {
		super(buttonName, null);
		setFocusable(false);
	}

	/**
	 * Constructor. creates a new toggle button associated with a default action.
	 * 
	 * @param buttonName
	 * @param actionID
	 */
	public NActionToggleButton(String buttonName, String actionID) {
		super(buttonName, actionID);
		actionIDs.add(actionID);
		setFocusable(false);
	}

	/**
	 * Add a NeoAction ID to this button and make it the trigger key.
	 * 
	 * @param actionID
	 */
	public void addNeoActionID(String actionID) {
		// The trigger key follows the most recently added ID, while getTriggerKey checks only the
		// first ID in the list.
		super.setTriggerKey(actionID);
		actionIDs.add(actionID);
	}

	public void removeAllNeoActions() {
		actionIDs.clear();
		super.setTriggerKey(null);
	}

	/**
	 * Return the list of NeoAction IDs associated with this toggle button
	 * 
	 * @return the action IDs
	 */
	public List<String> getNeoActionIDs() {
		// Returns the live list, so changes made through it also change what getTriggerKey checks.
		return actionIDs;
	}

	/* (non-Javadoc)
	 * @see com.rentazo.fa.view.trigger.NUITrigger#getTriggerKey()
	 */
	@Override
	public String getTriggerKey() {
		String returnKey = null;
		// null without actions, empty when the first action is missing or deleted
		if ((actionIDs.size() > 0)) {
			String actionID = actionIDs.get(0);
			if (actionID != null) {
				// The first action is looked up in the master user's complete actions list on
				// every call.
				NeoPluginNamedList actionNamedList = NeoPluginNamedListCollection.getCompleteActionsList(UserData.getMasterUser());
				NeoPlugin action = actionNamedList.getPlugin(actionID);
				if (action != null && !action.isDeleted()) {
					returnKey = super.getTriggerKey();
				}
				else {
					// The dialog is modal and reappears on every call for as long as the first
					// action stays missing or deleted.
					JOptionPane.showMessageDialog(this, DELETED_ACTION_MESSAGE);
					returnKey = ""; // invalid key should have no action
				}
			}
		}
		return returnKey;
	}
}
