package com.rentazo.fa.data.plugin;

import java.util.ArrayList;
import java.util.List;

/**
 * The plugins added automatically, as helpers, to the actions and tickets they fit: the
 * obligatory plugins of the plugin bundle.
 */
public final class AutoPluginList
{
    /**
     * Mode of {@link #getAutoPluginsList(int)}: a fresh copy of each plugin, for a window that
     * keeps its own plugin state.
     */
    public static final int NEW_INSTANCES = 1;

    private AutoPluginList()
    {
    }

    /**
     * @return the shared auto plugins
     */
    public static List<NeoPlugin> getAutoPluginsList()
    {
        return ObligatoryPluginsReader.getPlugins();
    }

    /**
     * @param mode {@link #NEW_INSTANCES} for copies of the plugins; any other value gives the
     *            shared plugins
     * @return a new list the caller may change
     */
    public static List<NeoPlugin> getAutoPluginsList(int mode)
    {
        List<NeoPlugin> list = new ArrayList<NeoPlugin>();
        for (NeoPlugin plugin : ObligatoryPluginsReader.getPlugins())
        {
            NeoPlugin entry = plugin;
            if (mode == NEW_INSTANCES)
            {
                entry = plugin.clone();
                if (entry == null)
                {
                    entry = plugin;
                }
            }
            list.add(entry);
        }
        return list;
    }
}
