package com.rentazo.fa.data.plugin;

/**
 * The ability that completes the plugin's work, e.g. sends the order.
 */
public interface FinishAbility extends PluginAbility
{
}
