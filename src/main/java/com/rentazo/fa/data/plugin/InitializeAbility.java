package com.rentazo.fa.data.plugin;

/**
 * The ability that sets up a newly created plugin, typically through a setup dialog.
 */
public interface InitializeAbility extends PluginAbility
{
}
