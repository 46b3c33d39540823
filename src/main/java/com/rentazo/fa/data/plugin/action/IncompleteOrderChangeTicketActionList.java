/*
 * Fills the inherited default plugin list with two actions, an order ticket and then a change
 * ticket, each named and summarized from the inherited string bundle. The constructor only passes
 * its arguments to the superclass.
 */
package com.rentazo.fa.data.plugin.action;

import com.rentazo.fa.data.plugin.IncompletePluginList;
import com.rentazo.fa.data.plugin.NeoPluginDescription;

public class IncompleteOrderChangeTicketActionList extends IncompletePluginList
{

	public IncompleteOrderChangeTicketActionList(Class<? extends Object> pluginVarietyClass, int settingsType)
	{
		super(pluginVarietyClass, settingsType);
	}

	public void createDefaultPlugins()
	{
		// The default list is flagged as not completed before any action is added to it.
		incompleteDefaultPluginsList.setCompletedPluginList(false);

		NeoPluginDescription pluginDescription;
		String name;
		String summary;

		// Create an order ticket for querying order book 
		name = theStringBundle.getString("OrderChangeTicketQueryAction_OrderTicket_Name"); //$NON-NLS-1$
		summary = theStringBundle.getString("OrderChangeTicketQueryAction_OrderTicket_Summary"); //$NON-NLS-1$

		OrderTicketAction orderTicketQueryAction = new OrderTicketAction(name);
		// The ID is generated before the action is added to the list, and the summary is set
		// afterwards on the description that add returns, not on the action itself.
		orderTicketQueryAction.generateUniqueID();
		pluginDescription = incompleteDefaultPluginsList.add(orderTicketQueryAction);
		pluginDescription.setSummary(summary);

		// Create a change ticket
		name = theStringBundle.getString("OrderChangeTicketQueryAction_ChangeTicket_Name"); //$NON-NLS-1$
		summary = theStringBundle.getString("OrderChangeTicketQueryAction_ChangeTicket_Summary"); //$NON-NLS-1$

		ChangeTicketAction changeTicketQueryAction = new ChangeTicketAction(name);
		changeTicketQueryAction.generateUniqueID();
		pluginDescription = incompleteDefaultPluginsList.add(changeTicketQueryAction);
		pluginDescription.setSummary(summary);
	}
}
