package com.rentazo.fa.data.plugin;

import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Finds the plugin classes of one plugin variety: those of the obligatory plugins (see
 * {@link ObligatoryPluginsReader}) of that variety, and classes a plugin writer put on the class
 * path, found by name through the thread's context class loader.
 */
public class CustomPluginReader
{
    private static final Map<Class<?>, CustomPluginReader> readers = new HashMap<Class<?>, CustomPluginReader>();

    private final Class<?> pluginVarietyClass;
    private final List<Class<?>> foundClasses = new ArrayList<Class<?>>();

    protected CustomPluginReader(Class<?> pluginVarietyClass)
    {
        this.pluginVarietyClass = pluginVarietyClass;
    }

    /**
     * @param pluginVarietyClass the variety whose plugins are wanted
     * @return the one reader of that variety
     */
    public static synchronized CustomPluginReader getCustomPluginReader(Class<?> pluginVarietyClass)
    {
        CustomPluginReader reader = readers.get(pluginVarietyClass);
        if (reader == null)
        {
            reader = new CustomPluginReader(pluginVarietyClass);
            readers.put(pluginVarietyClass, reader);
        }
        return reader;
    }

    /**
     * @return the classes of this variety: those of the obligatory plugins, then those found by
     *         name so far
     */
    public synchronized List<Class<?>> getPluginClasses()
    {
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (NeoPlugin plugin : ObligatoryPluginsReader.getPlugins())
        {
            if (isOfVariety(plugin.getClass()) && !classes.contains(plugin.getClass()))
            {
                classes.add(plugin.getClass());
            }
        }
        for (Class<?> found : foundClasses)
        {
            if (!classes.contains(found))
            {
                classes.add(found);
            }
        }
        return classes;
    }

    /**
     * Looks for a class by name with the context class loader, which may see classes the
     * program's own loader does not.
     *
     * @param className fully qualified class name
     * @return the class, or null if there is none
     */
    public synchronized Class<?> findClass(String className)
    {
        if (className == null)
        {
            return null;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        try
        {
            Class<?> found = Class.forName(className, true, loader != null ? loader : getClass().getClassLoader());
            if (isOfVariety(found) && !foundClasses.contains(found))
            {
                foundClasses.add(found);
            }
            return found;
        }
        catch (ClassNotFoundException | LinkageError e)
        {
            StringOut.println("CustomPluginReader: no class " + className);
            return null;
        }
    }

    private boolean isOfVariety(Class<?> clazz)
    {
        return pluginVarietyClass == null || pluginVarietyClass.isAssignableFrom(clazz);
    }
}
