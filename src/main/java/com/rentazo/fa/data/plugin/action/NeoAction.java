package com.rentazo.fa.data.plugin.action;

import com.rentazo.fa.data.plugin.NeoPlugin;
import com.rentazo.fa.data.plugin.PluginAbilityCollection;
import com.rentazo.fa.data.plugin.PluginAttributes;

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

}
