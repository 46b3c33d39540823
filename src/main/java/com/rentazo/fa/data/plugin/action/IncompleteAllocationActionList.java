/*
 * Supplies the default templates for allocation actions: a single multi allocation action, with
 * its name and summary read from the string bundle.
 */
package com.rentazo.fa.data.plugin.action;

import com.rentazo.allocationBunching.MultiAllocationAction;
import com.rentazo.fa.data.plugin.IncompletePluginList;
import com.rentazo.fa.data.plugin.NeoPluginDescription;

public class IncompleteAllocationActionList extends IncompletePluginList
{

	public IncompleteAllocationActionList(Class<? extends Object> pluginVarietyClass, int settingsType)
	{
		super(pluginVarietyClass, settingsType);
	}

	/**
	 * The only default here is a multi allocation action, named and summarized from the string
	 * bundle.
	 */
	public void createDefaultPlugins()
	{
		incompleteDefaultPluginsList.setCompletedPluginList(false);

		String allocationName = theStringBundle.getString("Component_AllocationBunchingAction");
		String allocationSummary = theStringBundle.getString("AllocationAction_Summary");
		MultiAllocationAction allocationAction = new MultiAllocationAction(allocationName);
		// As in the other template lists, the unique id is generated before the action goes into
		// the default list.
		allocationAction.generateUniqueID();
		NeoPluginDescription allocationDescription = incompleteDefaultPluginsList.add(allocationAction);
		// The summary goes on the description that add returns, not on the action itself.
		allocationDescription.setSummary(allocationSummary);
	}

}
