package com.rentazo.fa.data.plugin;

import java.util.HashMap;

/**
 * The helper plugins of a plugin, keyed by their class.
 */
public class PluginHashMap<K, V> extends HashMap<K, V>
{
    private static final long serialVersionUID = 1L;

    public PluginHashMap()
    {
        super();
    }
}
