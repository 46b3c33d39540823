package com.rentazo.fa.view.plugin;

/**
 * System panels (0) sort ahead of third-party ones (1), since lower values show first.
 */
public interface PluginDisplayTag {

    int DEFAULT_SYSTEM_PREFERRED_DISPLAY_ORDER = 0;

    int DEFAULT_3RD_PARTY_PREFERRED_DISPLAY_ORDER = 1;

    /**
     * This method returns an order value that helps the confirmation dialog to determine the display order of plugin panels. A lower return value shows
     * that plugin the highest order in the panel.
     * 
     * @return The preferred display order value of plugins
     */
    public int getPreferredDisplayOrder();
}
