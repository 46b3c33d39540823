package com.rentazo.fa.data.plugin;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.attribute.BooleanAttribute;
import com.rentazo.fa.data.oe.orderlibrary.OrderAttributes;
import com.rentazo.fa.data.plugin.action.NeoAction;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

/**
 * Basic data object for Plugin.
 *
 */
public class NeoPluginDescription implements Transferable, Comparable<Object>
{
  protected static ResourceHandler theStringBundle;

  static
  {
    // Must stay above the label constants: static initializers run in textual order, and the
    // labels read from this bundle.
    NeoPluginDescription.theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
      IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  }

  public static final String NAME_LABEL = NeoPluginDescription.theStringBundle.getString("NeoAction_Name");
  public static final String TYPE_LABEL = NeoPluginDescription.theStringBundle.getString("NeoAction_Type");
  public static final String TRIGGER_KEY_LABEL = NeoPluginDescription.theStringBundle.getString("NeoAction_TriggerKey");
  public static final String ATTRIBUTES_LABEL = NeoPluginDescription.theStringBundle.getString("NeoAction_Attributes");
  public static final String ABILITIES_LABEL = NeoPluginDescription.theStringBundle.getString("NeoAction_Abilities");
  public static final String SPACER = " ";
  public static final String RETURN = "\n";
  public static final String OPEN_BRACE = "{";
  public static final String CLOSE_BRACE = "}";
  public static final String COMMA = ",";

  public static DataFlavor INFO_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref", "IdeaLink.NeoActionDescription");
  public static DataFlavor[] supportedFlavors = { INFO_FLAVOR };

  private NeoPlugin plugin;
  protected SettingsData settingsData;
  private String summary;

  protected Class<? extends Object> pluginVarietyClass;

  /** An empty description, made by clone() through reflection, which then sets its plugin. */
  protected NeoPluginDescription()
  {
  }

  /**
   * Creates a NeoPluginDescription and saves its settings to the given user data
   *
   * @param plugin plugin
   * @param userData userData
   * @param pluginVarietyClass pluginVarietyClass
   * @param settingsType settingsType
   */
  public NeoPluginDescription(NeoPlugin plugin, DataSource userData, Class<?> pluginVarietyClass, int settingsType)
  {
    this(plugin, userData, pluginVarietyClass, settingsType, true);
  }

  /**
   * Creates a NeoPluginDescription
   *
   * @param plugin plugin
   * @param userData userData
   * @param pluginVarietyClass pluginVarietyClass
   * @param settingsType settingsType
   * @param saveNow If true saves the settings to the given user data
   */
  public NeoPluginDescription(NeoPlugin plugin, DataSource userData, Class<?> pluginVarietyClass, int settingsType, boolean saveNow)
  {
    // The plugin must be non-null; getName() and createProperties dereference it.
    setPlugin(plugin);
    this.pluginVarietyClass = pluginVarietyClass;

    SettingsData newSettingsData = new SettingsData(settingsType, getName());
    newSettingsData.setUserData(userData);
    settingsData = newSettingsData;

    Properties props = new Properties();
    plugin.createProperties(plugin.getName(), props);
    settingsData.setProperties(props);
    // Destination-recommendation actions are never saved here, and nothing is saved without user
    // data or when saveNow is false.
    if (userData != null && saveNow && !isDestinationRecommendationsAction())
    {
      StringOut.println("Save action " + settingsData.getName());
      if (NeoPlugin.getIsSystemActions())
      {
        // In system mode the setting is first removed from the store, then saved under the
        // prefixed name.
        saveToStore(userData);
      }
      else
      {
        userData.saveSetting(settingsData);
      }
    }
  }

  private boolean isDestinationRecommendationsAction()
  {
    boolean drAction = false;
    PluginAttributes attributes = plugin.getAttributes();
    if (attributes instanceof OrderAttributes)
    {
      // Only OrderAttributes can mark an action this way, and the attribute is cast to
      // BooleanAttribute. A missing attribute counts as false.
      BooleanAttribute drActionAttr = (BooleanAttribute) ((OrderAttributes) attributes).getAttribute(65234);
      if (drActionAttr != null && drActionAttr.getBoolean())
        drAction = true;
    }
    return drAction;
  }

  /**
   * Saves the NeoPlugin for this NeoPluginDescription to the store represented by <i>userData</i>.
   *
   * @param userData The the User Data store to save the Plugin to.
   */
  public void saveToStore(DataSource userData)
  {
    NeoPlugin plugin = getPlugin(pluginVarietyClass);
    if (plugin == null) return;

    if (NeoPlugin.getIsSystemActions())
    {
      removeFromStore();

      // The prefix makes NeoPlugin.setName mark the plugin system on reload, e.g. "Buy" is stored
      // as "rentazo.Buy" and read back as "Buy".
      String systemName = NeoPlugin.SYSTEM_PLUGIN_PREFIX + getName();
      Properties props = new Properties();
      plugin.createProperties(systemName, props);
      // settingsData is replaced with a new object, keeping only its type, and attached to userData.
      settingsData = new SettingsData(settingsData.getType(), systemName);
      settingsData.setUserData(userData);
      settingsData.setProperties(props);
      settingsData.setName(systemName);

      if (userData != null)
      {
        userData.saveSetting(settingsData);
      }
    }
    else
    {
      Properties props = new Properties();
      plugin.createProperties(plugin.getName(), props);
      settingsData = new SettingsData(settingsData.getType(), getName());
      settingsData.setUserData(userData);
      settingsData.setProperties(props);
      settingsData.setName(plugin.getName());

      if (userData != null)
      {
        userData.saveSetting(settingsData);
      }
    }
  }

  public void saveSettingsForActionPlugin(DataSource userData, NeoAction plugin)
  {
    Properties props = new Properties();
    plugin.createProperties(plugin.getName(), props);
    settingsData = new SettingsData(settingsData.getType(), plugin.getName());
    settingsData.setUserData(userData);
    settingsData.setProperties(props);
    settingsData.setName(plugin.getName());

    if (userData != null)
    {
      userData.saveSetting(settingsData);
    }
  }

  /**
   * Gets the Plugin associated with this description, creating it from the settings data if it does not exist yet.
   *
   * @param pluginVarietyClass pluginVarietyClass
   * @return The NeoPlugin for this description.
   */
  public NeoPlugin getPlugin(Class<? extends Object> pluginVarietyClass)
  {
    // The plugin is built from the settings only once. Later calls return the cached plugin and
    // ignore the class argument.
    if (plugin == null && settingsData != null)
    {
      String name = settingsData.getSettingsName();
      plugin = NeoPluginFactory.createPlugin(name, settingsData.getProperties(), pluginVarietyClass);
      StringOut.println("Read Action:" + settingsData.getProperties().toString());
    }
    return plugin;
  }

  /**
   * Gets the Plugin associated with this description, creating it from the settings data if it does not exist yet.
   *
   * @return The NeoPlugin for this description.
   */
  public NeoPlugin getPlugin()
  {
    if (plugin == null && settingsData != null)
    {
      String name = settingsData.getSettingsName();
      plugin = NeoPluginFactory.createPlugin(name, settingsData.getProperties(), getPluginVarietyClass());

      StringOut.println("Read Action:" + settingsData.getProperties().toString());
    }
    return plugin;
  }

  /**
   * Sets the Plugin for this NeoPluginDescription.
   *
   * @param plugin The Plugin to assign to this object.
   */
  public void setPlugin(NeoPlugin plugin)
  {
    this.plugin = plugin;
  }

  /**
   * Gets the type of this NeoPluginDescription.
   *
   * @return The textual type describing this NeoPluginDescription and what it entails.
   */
  public String getType()
  {
    return plugin.getType();
  }

  /**
   * Gets the name of this NeoAction.
   *
   * @return The name of this NeoAction.
   */
  public String getName()
  {
    return plugin.getName();
  }

  /**
   * gets the trigger key associated to this neo plugin description
   *
   * @return trigger key
   */
  public String getTriggerKey()
  {
    // Delegates to NeoPlugin, which generates an id if the plugin has none.
    return plugin.getTriggerKey();
  }

  /**
   * <p>
   * Gets the Action key string assigned to this NeoPluginDescription.
   * </p>
   *
   * @return The Action key string currently assigned to the Action.  Or null if none is defined.
   */
  public String getTriggerKeyString()
  {
    // Unlike the other accessors, this tolerates a missing plugin.
    if (plugin != null) return plugin.getDefaultTriggerString();
    return null;
  }

  public String getSummary()
  {
    return summary;
  }

  public boolean isSystem()
  {
    return plugin.isSystem();
  }

  public String buildAttributesSummary()
  {
    StringBuffer buf = new StringBuffer();
    if (plugin != null)
    {
      PluginAttributes attributes = plugin.getAttributes();
      if (attributes != null)
      {
        // Attributes {
        buf.append(NeoPluginDescription.ATTRIBUTES_LABEL);
        Iterator<Object> iter = attributes.keySet().iterator();
        buf.append(NeoPluginDescription.SPACER);
        buf.append(NeoPluginDescription.OPEN_BRACE);
        buf.append(NeoPluginDescription.SPACER);
        while (iter.hasNext())
        {
          // The label is localized. With no attributes the result is the label followed by "{  }"
          // (two spaces). With no plugin or attributes it is empty.
          buf.append(attributes.get(iter.next()));
          if (iter.hasNext())
          {
            // comma on all but last
            buf.append(NeoPluginDescription.COMMA);
            buf.append(NeoPluginDescription.SPACER);
          }
        }
        buf.append(NeoPluginDescription.SPACER);
        buf.append(NeoPluginDescription.CLOSE_BRACE);
      }
    }
    return buf.toString();
  }

  public String buildAbilitiesSummary()
  {
    StringBuffer buf = new StringBuffer();
    if (plugin != null)
    {
      PluginAbilityCollection abilities = plugin.getAbilityCollection();
      if (abilities != null)
      {
        buf.append(NeoPluginDescription.ABILITIES_LABEL);
        Iterator<String> iter = abilities.keySet().iterator();
        buf.append(NeoPluginDescription.SPACER);
        buf.append(NeoPluginDescription.OPEN_BRACE);
        buf.append(NeoPluginDescription.SPACER);
        while (iter.hasNext())
        {
          String className = abilities.get(iter.next()).getClass().getName();
          // Simple class name, e.g. "x.y.Foo" gives "Foo". lastIndexOf returns -1 for a class with
          // no package, so the whole name is kept.
          buf.append(className.substring(className.lastIndexOf('.') + 1));
          if (iter.hasNext())
          {
            buf.append(NeoPluginDescription.COMMA);
            buf.append(NeoPluginDescription.SPACER);
          }
        }
        buf.append(NeoPluginDescription.SPACER);
        buf.append(NeoPluginDescription.CLOSE_BRACE);
      }
    }
    return buf.toString();
  }

  /**
   * Returns a new version of the current Action with a new id.
   *
   * @return A copy of this object.
   */
  public NeoPlugin createNewPlugin()
  {
    NeoPlugin returnPlugin = null;
    NeoPlugin currentPlugin = getPlugin(pluginVarietyClass);
    if (currentPlugin != null)
    {
      returnPlugin = currentPlugin.clone();
      // The copy gets a fresh id, so its trigger key differs from the original's.
      returnPlugin.generateUniqueID();
    }
    return returnPlugin;
  }

  /**
   * Clones this object.
   *
   * @return A copy of this object.
   */
  public Object clone()
  {
    NeoPluginDescription returnDescription = null;
    try
    {
      // Only the plugin is copied; settings data, summary and variety class are not. Null is
      // returned if instantiation fails.
      NeoPlugin newPlugin = plugin.clone();
      returnDescription = getClass().newInstance();
      returnDescription.setPlugin(newPlugin);
    }
    catch (InstantiationException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }
    return returnDescription;
  }

  /**
   * Gets the persistance data for this NeoPluginDescription.
   *
   * @return The settings data object that represents the persistance data for this NeoPluginDescription.
   */
  public SettingsData getSettingsData()
  {
    return settingsData;
  }

  /**
   * Sets the persistance data for this NeoPluginDescription.
   *
   * @param settingsData The settings data object to use for persistance for this NeoPluginDescription..
   */
  public void setSettingsData(SettingsData settingsData)
  {
    this.settingsData = settingsData;
  }

  /**
   * <p>
   * Removes the NeoPluginDescription from Persistant store.  Does nothing if this object is not associated with a user data.
   * </p>
   */
  public void removeFromStore()
  {
    // Destination-recommendation actions are never deleted, matching the constructor, which never
    // saves them.
    if (settingsData == null || isDestinationRecommendationsAction()) return;
    DataSource userData = settingsData.getUserData();
    if (userData != null)
    {
      userData.deleteSetting(settingsData);
    }
  }

  /*
     * DataFlavor methods
     */
  public DataFlavor[] getTransferDataFlavors()
  {
    return NeoPluginDescription.supportedFlavors;
  }

  public boolean isDataFlavorSupported(DataFlavor flavor)
  {
    boolean isSupported = false;

    if (NeoPluginDescription.INFO_FLAVOR.equals(flavor))
    {
      isSupported = true;
    }

    return isSupported;
  }

  public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException
  {
    // Returns this for any flavor without checking it.
    return this;
  }

  /**
   * Returns a string representation of this object; useful to those building subclasses that do not override this method.
   *
   * @return a string representation of this object
   */
  public String toString()
  {
    return getName();
  }

  public void setSummary(String summary)
  {
    this.summary = summary;
  }

  public String getID()
  {
    return plugin.getID();
  }

  /**
   * Returns the Plugin Variety class for this NeoAction.
   *
   * @return The Class that represents the type of Plugin this NeoAction is associated with.
   */
  public Class<? extends Object> getPluginVarietyClass()
  {
    return pluginVarietyClass;
  }

  /**
   * Sets the Plugin Variety class for this NeoAction.
   *
   * @param pluginVarietyClass The new plugin variety class for this NeoAction.
   */
  public void setPluginVarietyClass(Class<? extends Object> pluginVarietyClass)
  {
    this.pluginVarietyClass = pluginVarietyClass;
  }

  /**
   * Compares NeoPluginDescription by toString(), ignoring case
   *
   * @param plugin object being compared
   * @return 0 if equal or not a NeoPluginDescription, positive integer if this > plugin and negative integer if this < plugin
   */
  public int compareTo(Object plugin)
  {
    int retVal = 0;
    if (plugin instanceof NeoPluginDescription)
    {
      NeoPluginDescription pluginDesc = (NeoPluginDescription) plugin;
      // Compares display names ignoring case. Objects that are not descriptions compare as equal,
      // and a null name throws.
      retVal = toString().compareToIgnoreCase(pluginDesc.toString());
    }

    return retVal;
  }
}
