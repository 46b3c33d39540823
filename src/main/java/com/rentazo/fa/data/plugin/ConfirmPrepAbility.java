package com.rentazo.fa.data.plugin;

/**
 * The ability that prepares the plugin before the confirm step, e.g. adds its panel to the confirm window.
 */
public interface ConfirmPrepAbility extends PluginAbility
{
}
