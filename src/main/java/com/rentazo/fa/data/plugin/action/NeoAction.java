package com.rentazo.fa.data.plugin.action;

import com.rentazo.fa.data.plugin.HandleTriggerAbility;
import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;

/**
 *  Base class for action plugins.
 */
public abstract class NeoAction extends NeoPlugin
{

	/**
	 * Create a new NeoAction
	 * @param pluginVarietyClass
	 */
	public NeoAction(Class<? extends Object> pluginVarietyClass)
	{
		super(pluginVarietyClass);
	}

	/**
	 * @param abilityCollection
	 * @param attributes 
	 * @param name
	 * @param pluginVarietyClass
	 */
	public NeoAction(PluginAbilityCollection abilityCollection, PluginAttributes attributes, String name, Class<? extends Object> pluginVarietyClass)
	{
		// Abilities, attributes, name and variety class are passed to NeoPlugin unchanged.
		super(abilityCollection, attributes, name, pluginVarietyClass);
	}

	/**
	 * A finish trigger from the action's button goes to its handle trigger ability, when it has
	 * one, which finds what the button acts on; other triggers are handled as by any plugin.
	 */
	@Override
	public void handleTrigger(TriggerReceivedEvent event)
	{
		HandleTriggerAbility ability = getAbilityCollection().getHandleTriggerAbility();
		if (event.getTrigger() instanceof FinishTriggeredEvent && ability != null)
		{
			ability.performAbility(this, event);
		}
		else
		{
			super.handleTrigger(event);
		}
	}

}
