package com.rentazo.fa.data.plugin.action;

import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.action.defaultactions.OrderTicketAutoPluginTag;

/**
 * An action that sets values (symbol, side, size, price, destination...) in an order ticket,
 * and may send the order.
 */
public class OrderTicketAction extends OrderChangeTicketAction
{
	public static final String PLUGIN_VARIETY_DESCRIPTION = theStringBundle.getString("PluginVariety_OrderTicket");

	/** Name of the action built from an update-ticket message another program sends. */
	public static final String UPDATE_TICKET_ACTION = theStringBundle.getString("IntegrationAction_UpdateTicket");

	public OrderTicketAction()
	{
		super();
		acceptableAutoPluginClasses.add(OrderTicketAutoPluginTag.class);
		initAction();
	}

	public OrderTicketAction(String name)
	{
		this();
		setName(name);
	}

	@Override
	protected PluginAbilityCollection createAbilities()
	{
		PluginAbilityCollection abilities = createAbilities("com.rentazo.fa.view.action.defaultactions.orderchangeticket.OrderTicket");
		try
		{
			abilities.setConfirmAbility("com.rentazo.fa.view.action.defaultactions.OrderTicketConfirmAbility");
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		return abilities;
	}

	@Override
	public String getPluginVarietyDescription()
	{
		return PLUGIN_VARIETY_DESCRIPTION;
	}

	@Override
	public Class<?> getPluginVarietyClass()
	{
		return OrderTicketAction.class;
	}
}
