/*
 * Adds the change-ticket kind of ticket action. It accepts OrderChangeTicketAutoPluginTag helpers
 * and takes its abilities from the ChangeTicket-prefixed classes.
 */
package com.rentazo.fa.data.plugin.action;

import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.OrderChangeTicketAutoPluginTag;

/**
 * An action that sets values in a change ticket: changes or cancels the order it shows.
 */
public class ChangeTicketAction extends OrderChangeTicketAction
{
	public static final String PLUGIN_VARIETY_DESCRIPTION = theStringBundle.getString("PluginVariety_ChangeTicket");

	public ChangeTicketAction()
	{
		super();
		// The tag is added to the set the base constructor prepared, and only then does initAction
		// set the abilities and attributes.
		acceptableAutoPluginClasses.add(OrderChangeTicketAutoPluginTag.class);
		initAction();
	}

	public ChangeTicketAction(String name)
	{
		// Chaining to this() makes a named action go through the same tag and ability setup before
		// its name is set.
		this();
		setName(name);
	}

	@Override
	protected PluginAbilityCollection createAbilities()
	{
		// The prefix gives ChangeTicketInitializeAbility, EditAbility, FinishAbility and
		// HandleTriggerAbility. Unlike OrderTicketAction, no confirm ability is added.
		return createAbilities("com.rentazo.fa.view.action.defaultactions.orderchangeticket.ChangeTicket");
	}

	@Override
	public String getPluginVarietyDescription()
	{
		return PLUGIN_VARIETY_DESCRIPTION;
	}

	@Override
	public Class<?> getPluginVarietyClass()
	{
		return ChangeTicketAction.class;
	}
}
