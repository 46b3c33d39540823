/*
 * Supplies one default plugin, a single-legged order action whose name and summary come from the
 * inherited string bundle.
 */
package com.rentazo.fa.data.plugin.action;

import com.rentazo.fa.data.plugin.IncompletePluginList;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderActionTM;

public class IncompleteTradeManagerActionList extends IncompletePluginList
{

	public IncompleteTradeManagerActionList(Class<? extends Object> pluginVarietyClass, int settingsType)
	{
		super(pluginVarietyClass, settingsType);
	}

	public void createDefaultPlugins()
	{

		// Unlike the other two incomplete action lists, this method never calls
		// setCompletedPluginList(false), so the default list's completed flag is left unchanged
		// here.
		String singleOrderName = theStringBundle.getString("NeoAction_TM_SingleOrderName"); //$NON-NLS-1$
		String singleOrderSummary = theStringBundle.getString("NeoAction_SingleOrderSummary"); //$NON-NLS-1$
		SingleLeggedOrderActionTM singleOrderAction_TM = new SingleLeggedOrderActionTM(singleOrderName);
		singleOrderAction_TM.generateUniqueID();
		NeoPluginDescription singleDescription = incompleteDefaultPluginsList.add(singleOrderAction_TM);
		singleDescription.setSummary(singleOrderSummary);
	}

}
