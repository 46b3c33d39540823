package com.rentazo.fa.data.plugin;

/**
 * The keys under which a plugin is stored in its settings properties, each after the plugin's
 * name key (see {@link NeoPluginFactory#makeKey(String, String)}).
 */
public interface PluginPropertiesKeys
{
    String NAME_KEY = "name";
    String CLASS_KEY = "class";
    String ID_KEY = "idKey";
    String TYPE_KEY = "type";
    String SYSTEM_KEY = "system";
}
