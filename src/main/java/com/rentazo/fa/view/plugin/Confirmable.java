package com.rentazo.fa.view.plugin;

import com.rentazo.fa.data.plugin.NeoPlugin;

/**
 * This interface should be held by plugins that are allowed to take control of the change ticket confirm window
 */
public interface Confirmable
{
    /**
     * Method returns true if the confirm window is completed and system could continue sending order 
     * to the backend systems
     * 
     * @return true if the confirm window is completed. False otherwise.
     */
    public boolean isConfirmed();

    /**
     * Method returns the plugin instance created for this view.
     * 
     * @return the created plugin
     */
    public NeoPlugin getCreatedPlugin();
}
