/*
 * Supplies one default plugin, a filter action named and summarized from the inherited string
 * bundle, after flagging the inherited default list as not completed.
 */
package com.rentazo.fa.data.plugin.action;

import com.rentazo.fa.data.filter.localfilter.FilterAction;
import com.rentazo.fa.data.plugin.IncompletePluginList;
import com.rentazo.fa.data.plugin.NeoPluginDescription;

public class IncompleteQuoteActionList extends IncompletePluginList
{

	public IncompleteQuoteActionList(Class<? extends Object> pluginVarietyClass, int settingsType)
	{
		super(pluginVarietyClass, settingsType);
	}

	public void createDefaultPlugins()
	{
		incompleteDefaultPluginsList.setCompletedPluginList(false);

		String filterName = theStringBundle.getString("QuoteAction_FilterName");
		String filterSummary = theStringBundle.getString("QuoteAction_FilterSummary");
		FilterAction filterAction = new FilterAction(filterName);
		filterAction.generateUniqueID();
		// The summary goes on the description that add returns for the filter action, after its
		// unique ID is generated.
		NeoPluginDescription brokerDescription = incompleteDefaultPluginsList.add(filterAction);
		brokerDescription.setSummary(filterSummary);
	}

}
