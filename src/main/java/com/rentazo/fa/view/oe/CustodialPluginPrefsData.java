package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

/**
 * Used to access settings relevant to custodial positions plugin
 */
public class CustodialPluginPrefsData
{
    private static final String DEFAULT_DISPLAY_PLUGIN = "defaultDisplayPlugin";

    /**
     * One cached value is shared by every plugin name. The first name looked up fixes the result
     * until setDisplayPlugin runs.
     */
    private static Boolean displayPlugin;


    /**
     * Whether the plugin is displayed. The value is cached after the first lookup.
     * @param pluginName name of the plugin
     * @return boolean
     */
    public static boolean isDisplayPlugin(String pluginName)
    {
        if (displayPlugin == null)
        {
            // Requires a master user. A missing settings entry caches false.
            SettingsData displaySD = UserData.getMasterUser().getSettingsCollection(0).get(DEFAULT_DISPLAY_PLUGIN);
            if (displaySD != null)
            {
                displayPlugin = displaySD.getBoolean(pluginName, false);
            }
            else
            {
                displayPlugin = false;
            }
        }
        return displayPlugin;
    }

    /**
     * Set whether the plugin is displayed and save the setting.
     *
     * @param pluginName name of the plugin
     * @param display True to display, false otherwise.
     */
    public static void setDisplayPlugin(String pluginName, boolean display)
    {
        SettingsData displaySD = UserData.getMasterUser().getSettingsCollection(0).get(DEFAULT_DISPLAY_PLUGIN);
        if (displaySD == null)
        {
            displaySD = new SettingsData(0, DEFAULT_DISPLAY_PLUGIN, true);
        }
        // The cache is updated first, so later reads return the new value without another lookup.
        displayPlugin = display;
        displaySD.putBoolean(pluginName, display);
        UserData.getMasterUser().saveSetting(displaySD);

    }


}
