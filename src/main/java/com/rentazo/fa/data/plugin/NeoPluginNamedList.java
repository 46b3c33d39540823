package com.rentazo.fa.data.plugin;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.util.StringOut;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A named list of plugin descriptions of one plugin variety. A completed list holds the plugins a
 * user defined and keeps them in the user's settings (one setting each, of the list's settings
 * type); an incomplete list holds the templates new plugins are made from and stores nothing.
 * Every change is posted as a {@link NeoPluginNamedListChangedEvent}.
 */
public class NeoPluginNamedList extends AbstractCollection<NeoPluginDescription>
{
    private final String name;
    private final DataSource userData;
    private final Class<? extends Object> pluginVarietyClass;
    private final int settingsType;
    private boolean completedPluginList;
    private final List<NeoPluginDescription> descriptions = new CopyOnWriteArrayList<NeoPluginDescription>();

    /**
     * @param name name of the list
     * @param userData the user whose settings keep a completed list; null for none
     * @param pluginVarietyClass the variety of the plugins
     * @param settingsType the settings type the plugins are stored as
     * @param completedPluginList true if the list keeps its plugins in the user's settings
     */
    public NeoPluginNamedList(String name, DataSource userData, Class<? extends Object> pluginVarietyClass, int settingsType,
            boolean completedPluginList)
    {
        this.name = name;
        this.userData = userData;
        this.pluginVarietyClass = pluginVarietyClass;
        this.settingsType = settingsType;
        this.completedPluginList = completedPluginList;
    }

    /**
     * Reads the plugins stored in the user's settings of this list's type; plugins that cannot be
     * rebuilt are left out.
     */
    public void loadFromSettings()
    {
        if (userData == null)
        {
            return;
        }
        SettingsCollection collection = userData.getSettingsCollection(settingsType);
        if (collection == null)
        {
            return;
        }
        List<NeoPluginDescription> loaded = new ArrayList<NeoPluginDescription>();
        for (SettingsData settingsData : collection)
        {
            NeoPlugin plugin = NeoPluginFactory.createPlugin(settingsData.getSettingsName(), settingsData.getProperties(),
                    pluginVarietyClass);
            if (plugin == null)
            {
                StringOut.println("NeoPluginNamedList " + name + ": cannot read " + settingsData.getSettingsName());
                continue;
            }
            NeoPluginDescription description = new NeoPluginDescription(plugin, userData, pluginVarietyClass, settingsType, false);
            description.setPluginVarietyClass(pluginVarietyClass);
            loaded.add(description);
        }
        Collections.sort(loaded);
        descriptions.clear();
        descriptions.addAll(loaded);
        fireChanged();
    }

    public String getName()
    {
        return name;
    }

    public boolean isCompletedPluginList()
    {
        return completedPluginList;
    }

    public void setCompletedPluginList(boolean completedPluginList)
    {
        this.completedPluginList = completedPluginList;
    }

    /**
     * Adds a plugin, replacing one with the same id; a completed list stores it and starts it
     * listening for the triggers of its buttons.
     *
     * @param plugin the plugin to add
     * @return its description
     */
    public NeoPluginDescription add(NeoPlugin plugin)
    {
        NeoPluginDescription existing = findPluginFromID(plugin.getID());
        if (existing != null)
        {
            descriptions.remove(existing);
            if (completedPluginList && existing.getName() != null && !existing.getName().equals(plugin.getName()))
            {
                existing.removeFromStore();
            }
        }
        NeoPluginDescription description = new NeoPluginDescription(plugin, completedPluginList ? userData : null, pluginVarietyClass,
                settingsType, completedPluginList);
        description.setPluginVarietyClass(pluginVarietyClass);
        descriptions.add(description);
        if (completedPluginList)
        {
            plugin.startListener();
        }
        fireChanged();
        return description;
    }

    /**
     * Removes a plugin; a completed list deletes it from the user's settings.
     */
    public void delete(NeoPluginDescription description)
    {
        if (description == null)
        {
            return;
        }
        descriptions.remove(description);
        if (completedPluginList)
        {
            description.removeFromStore();
        }
        NeoPlugin plugin = description.getPlugin();
        if (plugin != null)
        {
            plugin.setDeleted(true);
        }
        fireChanged();
    }

    /**
     * Adds a copy of a plugin, with a new id and a name no other plugin has.
     *
     * @return the copy's description, null if the plugin could not be copied
     */
    public NeoPluginDescription duplicate(NeoPluginDescription description)
    {
        return duplicate(description, "");
    }

    /**
     * Adds a copy of a plugin, with a new id and a name that, followed by the given suffix, no
     * other plugin has. The copy is named without the suffix.
     *
     * @return the copy's description, null if the plugin could not be copied
     */
    public NeoPluginDescription duplicate(NeoPluginDescription description, String nameSuffix)
    {
        if (description == null || !descriptions.contains(description))
        {
            return null;
        }
        NeoPlugin copy = description.createNewPlugin();
        if (copy == null)
        {
            return null;
        }
        String suffix = nameSuffix == null ? "" : nameSuffix;
        String baseName = description.getPlugin().getName();
        int number = 2;
        String copyName = baseName + " " + number;
        while (nameExist(copyName + suffix))
        {
            number++;
            copyName = baseName + " " + number;
        }
        copy.setName(copyName);
        return add(copy);
    }

    /**
     * Renames a plugin; a completed list stores it under the new name.
     *
     * @return the renamed plugin's description
     */
    public NeoPluginDescription rename(NeoPluginDescription description, String newName)
    {
        if (description == null || newName == null)
        {
            return description;
        }
        NeoPlugin plugin = description.getPlugin();
        if (completedPluginList)
        {
            description.removeFromStore();
        }
        plugin.setName(newName);
        if (completedPluginList && userData != null)
        {
            description.saveToStore(userData);
        }
        fireChanged();
        return description;
    }

    /**
     * @return true if a plugin of that name (ignoring case, as the settings do) is in the list
     */
    public boolean nameExist(String pluginName)
    {
        return findPluginFromName(pluginName) != null;
    }

    /**
     * @return the description of the plugin of that name (ignoring case), or null
     */
    public NeoPluginDescription findPluginFromName(String pluginName)
    {
        if (pluginName == null)
        {
            return null;
        }
        for (NeoPluginDescription description : descriptions)
        {
            if (pluginName.equalsIgnoreCase(description.getName()))
            {
                return description;
            }
        }
        return null;
    }

    /**
     * @return the description of the plugin with that id, or null
     */
    public NeoPluginDescription findPluginFromID(String id)
    {
        if (id == null)
        {
            return null;
        }
        for (NeoPluginDescription description : descriptions)
        {
            if (id.equals(description.getID()))
            {
                return description;
            }
        }
        return null;
    }

    /**
     * @return the description of the plugin with that id, or null
     */
    public NeoPluginDescription getDescription(String id)
    {
        return findPluginFromID(id);
    }

    /**
     * @return the plugin with that id, or null
     */
    public NeoPlugin getPlugin(String id)
    {
        NeoPluginDescription description = findPluginFromID(id);
        return description == null ? null : description.getPlugin(pluginVarietyClass);
    }

    public int size()
    {
        return descriptions.size();
    }

    public Object[] toArray()
    {
        return descriptions.toArray();
    }

    /**
     * @return an iterator over a snapshot of the descriptions
     */
    @Override
    public Iterator<NeoPluginDescription> iterator()
    {
        return descriptions.iterator();
    }

    public Class<? extends Object> getPluginVarietyClass()
    {
        return pluginVarietyClass;
    }

    public int getSettingsType()
    {
        return settingsType;
    }

    private void fireChanged()
    {
        EventRegistry.postEvent(NeoPluginNamedListChangedEvent.EVENT_NAME, new NeoPluginNamedListChangedEvent(this));
    }

    @Override
    public String toString()
    {
        return name;
    }
}
