package com.rentazo.fa.data.plugin;

/**
 * The ability that lets the user edit the settings of an existing plugin.
 */
public interface EditAbility extends PluginAbility
{
}
