/*
 * Builds the default order action templates and looks one up by exact class. createDefaultPlugins
 * marks the default list as incomplete, then passes each new action through addDefault, which
 * gives it an id and a summary. getNeoPluginDescription scans getDefaultIncompletePluginsList and,
 * for each description, takes the plugin under pluginVarietyClass.
 */
package com.rentazo.fa.data.plugin.action;

import com.rentazo.fa.data.plugin.IncompletePluginList;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.fa.data.plugin.action.defaultactions.CustomBrokerAction;
import com.rentazo.fa.data.plugin.action.defaultactions.CustomSingleLeggedOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.MultiOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.PairsAction;
import com.rentazo.fa.data.plugin.action.defaultactions.PopupTicketAction;
import com.rentazo.fa.data.plugin.action.defaultactions.ScaledOrderAction;
import com.rentazo.fa.data.plugin.action.defaultactions.SingleLeggedOrderAction;

/**
 * The templates of the order actions: single, multi, broker, bundled, custom broker, custom
 * single, pairs and popup ticket, each named and summarized from the string bundle.
 */
public class IncompleteOrderActionList extends IncompletePluginList
{
	public IncompleteOrderActionList(Class<? extends Object> pluginVarietyClass, int settingsType)
	{
		super(pluginVarietyClass, settingsType);
	}

	public void createDefaultPlugins()
	{
		incompleteDefaultPluginsList.setCompletedPluginList(false);

		// Each call reads the action's name from the bundle here and passes only the summary's
		// key; addDefault looks up that key.
		addDefault(new SingleLeggedOrderAction(theStringBundle.getString("NeoAction_SingleOrderName")), "NeoAction_SingleOrderSummary");
		addDefault(new MultiOrderAction(theStringBundle.getString("NeoAction_MultiOrderName")), "NeoAction_MultiOrderSummary");
		addDefault(new BrokerAction(theStringBundle.getString("NeoAction_BrokerOrderName")), "NeoAction_BrokerOrderSummary");
		addDefault(new ScaledOrderAction(theStringBundle.getString("NeoAction_ScaledOrderName")), "NeoAction_ScaledOrderSummary");
		addDefault(new CustomBrokerAction(theStringBundle.getString("NeoAction_CustomBrokerOrderName")),
				"NeoAction_CustomBrokerOrderSummary");
		addDefault(new CustomSingleLeggedOrderAction(theStringBundle.getString("NeoAction_CustomSingleOrderName")),
				"NeoAction_CustomSingleOrderSummary");
		addDefault(new PairsAction(theStringBundle.getString("NeoAction_PairsOrderName")), "NeoAction_PairsOrderSummary");
		addDefault(new PopupTicketAction(theStringBundle.getString("NeoAction_PopupTicketName")), "NeoAction_PopupTicketSummary");
	}

	/**
	 * Generates the id before adding, then reads the summary from the bundle and sets it on the
	 * description that add returns.
	 */
	private void addDefault(NeoPlugin action, String summaryKey)
	{
		action.generateUniqueID();
		NeoPluginDescription description = incompleteDefaultPluginsList.add(action);
		description.setSummary(theStringBundle.getString(summaryKey));
	}

	/**
	 * @param actionClass the class of the action wanted
	 * @return the default template of exactly that class, or null
	 */
	public NeoPluginDescription getNeoPluginDescription(Class<?> actionClass)
	{
		for (NeoPluginDescription description : getDefaultIncompletePluginsList())
		{
			// A description with no plugin for this variety gives null here and is skipped.
			NeoPlugin plugin = description.getPlugin(pluginVarietyClass);
			// The check uses == and not instanceof, so a subclass does not match its parent. For
			// example, asking for SingleOrderAction does not return the BrokerAction template,
			// even though BrokerAction extends SingleOrderAction.
			if (plugin != null && plugin.getClass() == actionClass)
			{
				return description;
			}
		}
		// Reached when no template has exactly the class asked for.
		return null;
	}
}
