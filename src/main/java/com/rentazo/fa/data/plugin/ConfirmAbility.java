package com.rentazo.fa.data.plugin;

/**
 * The ability that confirms the plugin's work, typically after the user checked it.
 */
public interface ConfirmAbility extends PluginAbility
{
}
