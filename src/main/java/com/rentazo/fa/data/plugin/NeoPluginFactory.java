package com.rentazo.fa.data.plugin;

import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.action.defaultactions.BrokerAction;
import com.rentazo.util.StringOut;

import java.util.Properties;

/**
 * Creates plugins: from their stored settings, or ready made for a caller.
 */
public final class NeoPluginFactory implements PluginPropertiesKeys
{
    private NeoPluginFactory()
    {
    }

    /**
     * Makes the key of a stored plugin entry: the plugin's name key, a dot and the entry's key.
     */
    public static String makeKey(String nameKey, String key)
    {
        return nameKey + "." + key;
    }

    /**
     * Rebuilds a plugin from its stored settings: creates an instance of the stored class (found
     * by name, or through the custom plugin reader of the variety) and lets it read the rest.
     *
     * @param nameKey the name key the plugin was stored under
     * @param properties the stored settings
     * @param pluginVarietyClass the variety the plugin belongs to
     * @return the plugin, or null if it could not be created
     */
    public static NeoPlugin createPlugin(String nameKey, Properties properties, Class<? extends Object> pluginVarietyClass)
    {
        if (nameKey == null || properties == null)
        {
            return null;
        }
        String className = properties.getProperty(makeKey(nameKey, CLASS_KEY));
        if (className == null)
        {
            StringOut.println("NeoPluginFactory: no class stored for plugin " + nameKey);
            return null;
        }
        Class<?> pluginClass;
        try
        {
            pluginClass = Class.forName(className);
        }
        catch (ClassNotFoundException e)
        {
            pluginClass = CustomPluginReader.getCustomPluginReader(pluginVarietyClass).findClass(className);
        }
        if (pluginClass == null || !NeoPlugin.class.isAssignableFrom(pluginClass))
        {
            StringOut.println("NeoPluginFactory: cannot create plugin " + nameKey + " of class " + className);
            return null;
        }
        try
        {
            NeoPlugin plugin = (NeoPlugin) pluginClass.getDeclaredConstructor().newInstance();
            plugin.initialize(nameKey, properties);
            return plugin;
        }
        catch (Exception e)
        {
            StringOut.printException("NeoPluginFactory: cannot create plugin " + nameKey, e);
            return null;
        }
    }

    /**
     * Creates a broker action that holds the given attributes.
     *
     * @param name the action's name
     * @param triggerString the action's default trigger string
     * @param attributes the order attributes
     * @param additionalAttributes the additional attributes
     * @return the action
     */
    public static BrokerAction createBrokerAction(String name, String triggerString, OrderAttributes attributes,
            OrderAttributes additionalAttributes)
    {
        BrokerAction action = new BrokerAction(name);
        action.setDefaultTriggerString(triggerString);
        if (attributes != null)
        {
            action.setAttributes(attributes);
        }
        if (additionalAttributes != null)
        {
            action.setAdditionalAttributes(additionalAttributes);
        }
        return action;
    }
}
