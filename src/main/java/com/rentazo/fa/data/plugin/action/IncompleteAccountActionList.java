/*
 * Supplies the default templates for account actions: a single account query action, with its name
 * and summary read from the string bundle.
 */
package com.rentazo.fa.data.plugin.action;

import com.rentazo.fa.data.oe.account.filter.AccountQueryAction;
import com.rentazo.fa.data.plugin.IncompletePluginList;
import com.rentazo.fa.data.plugin.NeoPluginDescription;

public class IncompleteAccountActionList extends IncompletePluginList
{

	public IncompleteAccountActionList(Class<? extends Object> pluginVarietyClass, int settingsType)
	{
		super(pluginVarietyClass, settingsType);
	}

	/**
	 * The only default here is an account search, named and summarized from the string bundle.
	 */
	public void createDefaultPlugins()
	{
		incompleteDefaultPluginsList.setCompletedPluginList(false);

		String queryName = theStringBundle.getString("AccountAction_QueryName");
		String querySummary = theStringBundle.getString("AccountAction_QuerySummary");
		AccountQueryAction queryAction = new AccountQueryAction(queryName);
		// As in the other template lists, the unique id is generated before the action goes into
		// the default list.
		queryAction.generateUniqueID();
		NeoPluginDescription queryDescription = incompleteDefaultPluginsList.add(queryAction);
		// The summary goes on the description that add returns, not on the action itself.
		queryDescription.setSummary(querySummary);
	}

}
