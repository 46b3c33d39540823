package com.rentazo.fa.data.plugin;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads the plugins every user gets from the plugin bundle. The bundle's "plugins" entry lists the
 * plugin ids, separated by spaces; for each id, "&lt;id&gt;Plugin" holds the plugin object. An id
 * whose entry is missing (a feature that is off) is skipped.
 */
public final class ObligatoryPluginsReader
{
    private static final String PLUGINS_KEY = "plugins";
    private static final String PLUGIN_SUFFIX = "Plugin";

    private static String pluginResource;
    private static List<NeoPlugin> plugins;

    private ObligatoryPluginsReader()
    {
    }

    /**
     * Names the bundle to read the plugins from; the plugins are read again on next use.
     *
     * @param bundleName name of the plugin bundle
     */
    public static synchronized void setPluginResource(String bundleName)
    {
        pluginResource = bundleName;
        plugins = null;
    }

    /**
     * @return the plugins of the bundle, in bundle order; empty when no bundle is named
     */
    public static synchronized List<NeoPlugin> getPlugins()
    {
        if (plugins == null)
        {
            List<NeoPlugin> read = new ArrayList<NeoPlugin>();
            if (pluginResource != null)
            {
                ResourceHandler handler = ResourceManager.getResourceHandler(pluginResource,
                        IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
                for (String id : ResourceHandler.tokenize(handler.getResourceString(PLUGINS_KEY)))
                {
                    Object plugin = handler.getObject(id + PLUGIN_SUFFIX);
                    if (plugin instanceof NeoPlugin)
                    {
                        read.add((NeoPlugin) plugin);
                    }
                    else if (plugin != null)
                    {
                        StringOut.println("ObligatoryPluginsReader: " + id + " is not a plugin");
                    }
                }
            }
            plugins = Collections.unmodifiableList(read);
        }
        return plugins;
    }
}
