package com.rentazo.fa.data.plugin;

/**
 * Implemented by abilities that want to know under which key (initialize, edit...) they were
 * added to their collection.
 */
public interface PluginAbilityType
{
    void setAbilityType(String abilityType);
}
