package com.rentazo.fa.data.plugin;

/**
 * Layout hints a plugin's panel gives the panel that holds it.
 */
public interface PluginHints
{
    /**
     * @return true if the plugin's row may take the height left over
     */
    boolean canPluginHeightGrow();
}
