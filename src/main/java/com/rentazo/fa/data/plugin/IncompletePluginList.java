package com.rentazo.fa.data.plugin;

import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

/**
 * The templates new plugins of one kind are made from: the default ones, which a subclass makes in
 * {@link #createDefaultPlugins()}, and custom ones, of classes a plugin writer put on the class path.
 */
public abstract class IncompletePluginList
{
    protected static final ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
            "com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    protected final Class<? extends Object> pluginVarietyClass;
    protected final int settingsType;
    protected final NeoPluginNamedList incompleteDefaultPluginsList;
    protected final NeoPluginNamedList incompleteCustomPluginsList;

    private boolean defaultsCreated = false;
    private boolean customsCreated = false;

    public IncompletePluginList(Class<? extends Object> pluginVarietyClass, int settingsType)
    {
        this.pluginVarietyClass = pluginVarietyClass;
        this.settingsType = settingsType;
        String listName = getClass().getSimpleName();
        incompleteDefaultPluginsList = new NeoPluginNamedList(listName + ".default", null, pluginVarietyClass, settingsType, true);
        incompleteCustomPluginsList = new NeoPluginNamedList(listName + ".custom", null, pluginVarietyClass, settingsType, false);
    }

    /**
     * Adds the default templates to {@link #incompleteDefaultPluginsList}.
     */
    public abstract void createDefaultPlugins();

    /**
     * @return the default templates, made on first use
     */
    public synchronized NeoPluginNamedList getDefaultIncompletePluginsList()
    {
        if (!defaultsCreated)
        {
            defaultsCreated = true;
            createDefaultPlugins();
        }
        return incompleteDefaultPluginsList;
    }

    /**
     * @return the custom templates, made on first use
     */
    public synchronized NeoPluginNamedList getCustomIncompletePluginsList()
    {
        if (!customsCreated)
        {
            customsCreated = true;
            addCustomPlugins(incompleteCustomPluginsList, getDefaultIncompletePluginsList());
        }
        return incompleteCustomPluginsList;
    }

    /**
     * Adds to a list one new plugin of each class of the list's variety found by the custom plugin
     * reader, except the classes of the default templates.
     */
    static void addCustomPlugins(NeoPluginNamedList customList, NeoPluginNamedList defaultList)
    {
        CustomPluginReader reader = CustomPluginReader.getCustomPluginReader(customList.getPluginVarietyClass());
        for (Class<?> pluginClass : reader.getPluginClasses())
        {
            if (!NeoPlugin.class.isAssignableFrom(pluginClass) || hasPluginOfClass(defaultList, pluginClass))
            {
                continue;
            }
            try
            {
                NeoPlugin plugin = (NeoPlugin) pluginClass.getDeclaredConstructor().newInstance();
                plugin.generateUniqueID();
                customList.add(plugin);
            }
            catch (Exception e)
            {
                StringOut.printException("IncompletePluginList: cannot create " + pluginClass.getName(), e);
            }
        }
    }

    private static boolean hasPluginOfClass(NeoPluginNamedList list, Class<?> pluginClass)
    {
        for (NeoPluginDescription description : list)
        {
            NeoPlugin plugin = description.getPlugin();
            if (plugin != null && plugin.getClass() == pluginClass)
            {
                return true;
            }
        }
        return false;
    }

    public Class<? extends Object> getPluginVarietyClass()
    {
        return pluginVarietyClass;
    }
}
