package com.rentazo.fa.data.plugin;

import com.rentazo.fa.event.trigger.TriggerReceivedEvent;

/**
 * The ability that handles a trigger (a button, hot key or alert) fired at a plugin.
 */
public interface HandleTriggerAbility extends PluginAbility
{
    /**
     * Handles the trigger for the given plugin.
     *
     * @param plugin the plugin the trigger was fired at
     * @param trigger the trigger event
     */
    void performAbility(NeoPlugin plugin, TriggerReceivedEvent trigger);
}
