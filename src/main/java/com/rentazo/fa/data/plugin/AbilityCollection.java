package com.rentazo.fa.data.plugin;

import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * A collection class, which contains a set of Abilities. An ability is typically associated with a button on an order entry plugin.
 * Note that an ability can be added to the same form or dialog many times, and so long as the dialog delegates events to the ability,
 * there should be no real trouble.
 */
public class AbilityCollection
        extends HashMap<String, PluginAbility>
        implements SerializeAbilityCollection, Cloneable
{
    /** prefix for collecting keys, used when creating properties from plugin values */
    private static final String KEY_PREFIX = "ability";
    /**
     * Parameter types for the reflective lookup in createAbilityCollection. A subclass needs a
     * public constructor taking exactly one Class to be cloned or rebuilt.
     */
    private static final Class<?>[] singleClassArray =
    { Class.class };

    /**
     * Constructor argument used when creating new collections by reflection: the plugin variety class.
     */
    private Object[] ctorArgument = new Object[1];
    /**
     * ctorArgument is kept in step with this. Collections built by
     * createAbilityCollection get the current class.
     */
    protected Class<? extends Object> pluginVarietyClass;

    /**
     * Constructor for creating an ability collection.
     */
    public AbilityCollection(Class<? extends Object> pluginVarietyClass)
    {
        super();
        this.pluginVarietyClass = pluginVarietyClass;
        ctorArgument[0] = pluginVarietyClass;
    }

    /**
     * Constructor for creating an ability collection.
     * 
     * @param nameKey
     *            key that precedes entries in the properties
     * @param properties
     *            properties to read the abilities from
     * @param pluginVarietyClass
     *            plugin variety class to which this collection of abilities belongs
     */
    public AbilityCollection(String nameKey, Properties properties, Class<? extends Object> pluginVarietyClass)
    {
        this(pluginVarietyClass);
        fillProperties(nameKey, properties);
    }

    /**
     * clones this instance of the AbilityCollection
     * 
     * @return the new clone
     */
    @Override
    public Object clone()
    {
        // Cloning goes through Properties. Each entry becomes "clone.key.ability.<key>" = class
        // name, and new instances are then created by class name. The clone holds fresh abilities
        // without the originals' state, and abilities whose class cannot be loaded are dropped.
        Properties properties = new Properties();
        createProperties("clone.key", properties);
        
        AbilityCollection abilities = null;
        
        if(properties != null)
        {
            abilities = createAbilityCollection("clone.key", properties);
        }
        
        // Null when createAbilityCollection fails.
        return abilities;
    }

    /**
     * @return The current pluginVarietyClass
     */
    public Class<? extends Object> getPluginVarietyClass()
    {
        return pluginVarietyClass;
    }

    /**
     * @param pluginVarietyClass
     *            The pluginVarietyClass to set.
     */
    public void setPluginVarietyClass(Class<? extends Object> pluginVarietyClass)
    {
        // Also updates ctorArgument.
        this.pluginVarietyClass = pluginVarietyClass;
        ctorArgument[0] = pluginVarietyClass;
    }

    /**
     * @param abilityTypeKey
     *            descriptive name of the ability.
     * @param abilityClassName
     *            name of the class that implements the PluginAbility interface.
     * @throws InstantiationException
     *             would be thrown if the ability class object could not be instantiated.
     * @throws IllegalAccessException
     *             would be thrown if the ability class's constructor could not be accessed.
     */
    public void addAbility(String abilityTypeKey, String abilityClassName)
            throws InstantiationException, IllegalAccessException
    {

        // Any failure here, including a missing class, falls through to the custom plugin reader.
        try
        {
            Class<?> abilityClazz = Class.forName(abilityClassName);
            Object classInstance = abilityClazz.newInstance();

            // Objects that are not PluginAbility are skipped without a message.
            if(classInstance instanceof PluginAbility)
            {

                // Only this path sets the ability type. Abilities loaded through the custom reader
                // do not get it.
                if(classInstance instanceof PluginAbilityType)
                {
                    ((PluginAbilityType) classInstance).setAbilityType(abilityTypeKey);
                }
                addAbility(abilityTypeKey, (PluginAbility) classInstance);
            }
        }
        catch(Exception e)
        {

            // see if a plugin writer has defined a class and added it to
            // the classpath!
            Class<?> abilityClazz = CustomPluginReader.getCustomPluginReader(pluginVarietyClass).findClass(abilityClassName);

            if(abilityClazz != null)
            {
                // This is outside any try, so InstantiationException and IllegalAccessException
                // reach the caller, which is why the method declares them.
                Object classInstance = abilityClazz.newInstance();

                if(classInstance instanceof PluginAbility)
                {
                    addAbility(abilityTypeKey, (PluginAbility) classInstance);
                }
            }
            else
            {
                // A missing SingleOrderConfirmAbility prints a one-line warning. Any other missing
                // class prints a stack trace.
                if("com.rentazo.fa.view.action.defaultactions.SingleOrderConfirmAbility".equals(abilityClassName) == false)
                {
                    Util.printStack("Warning: Could not locate the class for the ability named: " + abilityClassName);
                }
                else
                {
                    StringOut.println("Warning: Could not locate the class for the ability named: " + abilityClassName);
                }
            }
        }
    }

    /**
     * Adds an ability to the collection of abilities.
     * 
     * @param key
     *            name of ability, e.g. "single order confirm"
     * @param ability
     *            implementation of PluginAbility interface.
     */
    public void addAbility(String key, PluginAbility ability)
    {
        // An existing ability under the same key is replaced.
        put(key, ability);
    }

    /**
     * Removes an ability from the AbilityCollection, by searching on the class name. This method will remove the first ability
     * matched in the event several abilities of the same class exist in the collection.
     * 
     * @param abilityClassName
     *            the class name of the ability to search for.
     */
    public void removeAbilityByClassName(String abilityClassName)
    {

        // With several abilities of the same class, which one goes depends on HashMap iteration
        // order.
        PluginAbility pluginAbility = getAbilityByClassName(abilityClassName);

        if(pluginAbility != null)
        {
            removeAbility(pluginAbility);
        }
    }

    /**
     * removes a plugin order entry ability from the collection.
     * 
     * @param key
     *            name of ability, e.g. "single order confirm"
     */
    protected void removeAbility(String key)
    {
        remove(key);
    }

    /**
     * removes a plugin order entry ability from the collection, by ability instance
     * 
     * @param ability
     *            to remove
     */
    public void removeAbility(PluginAbility ability)
    {

        Set<Entry<String, PluginAbility>> abilities = entrySet();
        Iterator<Entry<String, PluginAbility>> abilitiesIterator = abilities.iterator();
        Entry<String, PluginAbility> entry;

        while(abilitiesIterator.hasNext())
        {

            entry = abilitiesIterator.next();

            // Matches on the value with equals and ignores the key. Only the first match is
            // removed, and removal goes through the iterator to avoid
            // ConcurrentModificationException. A null ability throws NullPointerException.
            if(ability.equals(entry.getValue()))
            {
                abilitiesIterator.remove();
                break;
            }
        }

    }

    /**
     * Returns a particular PluginAbility within the AbilityCollection.
     * 
     * @param className
     *            the class name of the ability to search for.
     * @return the first ability found matching the search criterion.
     */
    public PluginAbility getAbilityByClassName(String className)
    {
        PluginAbility ability = null;
        Set<Entry<String, PluginAbility>> abilities = entrySet();
        Iterator<Entry<String, PluginAbility>> abilitiesIterator = abilities.iterator();
        Entry<String, PluginAbility> entry;

        while(abilitiesIterator.hasNext())
        {
            entry = abilitiesIterator.next();
            /*
             * An exception could potentially be thrown if the ability is null
             */
            try
            {
                // An exact class name match, so subclasses do not match. Null values throw and are
                // skipped by the catch.
                if(className.equals(entry.getValue().getClass().getName()))
                {
                    ability = entry.getValue();
                    break;
                }
            }
            catch(NullPointerException e)
            {
                continue;
            }
        }

        return ability;
    }

    /**
     * Returns a ability at the passed key value within the AbilityCollection
     * 
     * @param key
     *            name of ability, e.g. "single order confirm"
     */
    public PluginAbility getAbility(String key)
    {
        return get(key);
    }

    /**
     * retrieves the part of the fully qualified name following the ability prefix
     * 
     * @param nameKey
     *            name of current object
     * @param strKey
     *            name of fully qualified parameter
     */
    private String parseKeyPrefix(String nameKey, String strKey)
    {
        // The check is for nameKey anywhere in strKey. The loop strips leading segments up to and
        // including the first one equal to "ability", ignoring case. For example,
        // "order.entry.ability.confirm" gives "confirm", and "a.ability.x.y" gives "x.y". Null is
        // returned when there is no "ability" segment.
        int index = strKey.indexOf(nameKey);
        if(index >= 0)
        {
            StringBuffer newStr = new StringBuffer(strKey);
            StringTokenizer st = new StringTokenizer(strKey, ".");
            String token;
            while(st.hasMoreTokens())
            {
                token = st.nextToken();
                int len = token.length() + 1;
                newStr.delete(0, len);
                if(token.equalsIgnoreCase(KEY_PREFIX))
                {
                    return newStr.toString();
                }
            }
        }
        return null;
    }

    /**
     * Make a fully qualified key name to store/retrieve the ability to make the key from the plugin
     * 
     * @param namekey
     *            name of current object
     * @param postFixKey
     *            name of the ability
     */
    protected String makeKey(String namekey, String postFixKey)
    {
        // Inverse of parseKeyPrefix: makeKey("order.entry", "confirm") gives
        // "order.entry.ability.confirm".
        StringBuffer buffer = new StringBuffer(namekey);
        buffer.append(".");
        buffer.append(KEY_PREFIX);
        buffer.append(".");
        buffer.append(postFixKey);
        return buffer.toString();
    }

    /**
     * Stores the abilities of this collection in the given properties, keyed by name key and ability key, with the ability
     * class name as the value.
     * 
     * @param namekey
     *            key that precedes the entries
     * @param inProperties
     *            properties to fill
     */
    @Override
    public void createProperties(String namekey, Properties inProperties)
    {
        // Only class names are stored, not ability state. A null value throws
        // NullPointerException.
        HashMap<String, PluginAbility> mapCollection = this;
        Iterator<Entry<String, PluginAbility>> iterator = mapCollection.entrySet().iterator();
        String strKey;
        String key;
        StringBuffer value;
        Entry<String, PluginAbility> mapEntry;

        while(iterator.hasNext())
        {
            mapEntry = iterator.next();
            strKey = mapEntry.getKey().toString();
            key = makeKey(namekey, strKey);
            value = new StringBuffer(mapEntry.getValue().getClass().getName());
            inProperties.setProperty(key, value.toString());
        }
    }

    /**
     * @param nameKey
     *            name of key associated with the set of properties.
     * @param properties
     *            properties to create the new collection of abilities from.
     * @return the new collection, or null if it could not be created.
     */
    @Override
    public AbilityCollection createAbilityCollection(String nameKey, Properties properties)
    {

        // Null is returned when any reflective step fails. Each failure is logged with its stack
        // trace.
        AbilityCollection collection = null;

        try
        {
            Constructor<?> ctor;

            try
            {

                // getClass() is used so that a subclass rebuilds an instance of its own type.
                ctor = getClass().getConstructor(singleClassArray);

                if(ctor == null)
                {
                    throw new NullPointerException("AbilityCollection.createAbilityCollection: Couldn't locate constructor");
                }

                if(ctorArgument[0] == null)
                {
                    throw new NullPointerException("AbilityCollection.createAbilityCollection: " +
                            "Constructor argument list not initialized.");
                }

                collection = (AbilityCollection) ctor.newInstance(ctorArgument);
                collection.fillProperties(nameKey, properties);
            }
            catch(SecurityException se)
            {
                StringOut.println(se + ", could not create ability collection. " + "Couldn't locate correct constructor.");
                se.printStackTrace();
            }
            catch(NoSuchMethodException nsme)
            {
                StringOut.println(nsme + ", could not create ability collection. " + "Couldn't locate correct constructor.");
                nsme.printStackTrace();
            }
            catch(InvocationTargetException ite)
            {
                StringOut.println(ite + ", could not create ability collection. " + "Could not invoke constructor.");
                ite.printStackTrace();
            }
        }
        catch(IllegalAccessException e)
        {
            StringOut.println(e + ", could not create ability collection.");
            e.printStackTrace();
        }
        catch(InstantiationException e)
        {
            StringOut.println(e + ", could not create ability collection.");
            e.printStackTrace();
        }
        return collection;
    }

    /**
     * Used to fill collection properties
     * 
     * @param nameKey
     *            key for this PluginOrderEntryVariety.
     * @param properties
     *            top-level AbilityCollection properties to fill from.
     */
    protected void fillProperties(String nameKey, Properties properties)
    {
        String strKey, nameKey2;
        /*
         * we create this string so we can check uniqueness of the property.
         */
        nameKey2 = nameKey + ".";
        for(Object obj : properties.keySet())
        {
            try
            {
                String value;

                // Non-String keys throw ClassCastException, and the empty catch skips them.
                strKey = (String) obj;
                if(strKey.startsWith(nameKey2))
                {
                    strKey = parseKeyPrefix(nameKey2, strKey);

                    if(strKey != null)
                    {
                        try
                        {
                            value = properties.getProperty((String) obj);
                            addAbility(strKey, value);
                        }
                        catch(InstantiationException e)
                        {
                            e.printStackTrace();
                        }
                        catch(IllegalAccessException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
            catch(ClassCastException e)
            {
            }
        }
    }
}
