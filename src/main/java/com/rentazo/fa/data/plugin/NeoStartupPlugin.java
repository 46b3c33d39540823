package com.rentazo.fa.data.plugin;

/**
 * A plugin started once when the program starts (see {@link CustomPluginReader}).
 */
public interface NeoStartupPlugin
{
    /**
     * Performs the plugin's start-up work.
     */
    void initialize();
}
