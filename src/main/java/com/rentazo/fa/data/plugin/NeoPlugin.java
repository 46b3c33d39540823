package com.rentazo.fa.data.plugin;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.trigger.ConfirmTriggeredEvent;
import com.rentazo.fa.data.trigger.EditTriggeredEvent;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.data.trigger.InitializeTriggerEvent;
import com.rentazo.fa.event.trigger.TriggerEventHandler;
import com.rentazo.fa.event.trigger.TriggerEventListener;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.util.StringOut;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Basic Plugin data object.
 *
 */

public abstract class NeoPlugin implements TriggerEventHandler, Transferable, PluginPropertiesKeys, Cloneable, Comparable<Object>
{
  public static final String PARENT_FRAME_STRING = "ParentFrame";
  public static final String ADDITIONAL_STRING = "Additional";
  public static final String SYSTEM_PLUGIN_PREFIX = "rentazo.";

  /**
   * Read once at class load from the "SystemActionButtons" system property. Boolean.getBoolean is
   * true only when the value equals "true", ignoring case. Changing the property later has no
   * effect.
   */
  private static final boolean systemActions;

  static
  {
    systemActions = Boolean.getBoolean("SystemActionButtons");
  }

  /**
   * Returns whether SYSTEM Actions should be used or not.
   *
   * @return true if System Actions should be used false otherwise.
   */
  public static boolean getIsSystemActions()
  {
    return NeoPlugin.systemActions;
  }
  ///////////////////  field data ///////////////////

  /**
   * Ability collection for this action
   */
  protected PluginAbilityCollection abilityCollection;

  /**
   * Generic attributes
   */
  protected PluginAttributes attributes = new DefaultPluginAttributes();

  /**
   * Additional attributes, stored under the name key with the "Additional" suffix
   */
  protected PluginAttributes additionalAttributes = new DefaultPluginAttributes();

  private PluginHashMap<Object, Object> helperPluginMap;
  protected transient HashMap<Object, Object> uiComponents;
  private TriggerEventListener triggerListener = new TriggerEventListener(this, this);
  /**
   * Key this plugin's listener is currently registered under in EventRegistry; null while not
   * registered.
   */
  private String listenerKey = null;

  private String name;
  private String keyString;
  private String type;
  private String iD;

  private boolean system = false;
  protected String summary;

  protected boolean deleted = false;

  ///////////////////////// constructors ///////////////////////

  public NeoPlugin(Class<? extends Object> pluginVarietyClass)
  {
    setType(getClassName(getClass()));
    this.abilityCollection = new PluginAbilityCollection(pluginVarietyClass);

    this.helperPluginMap = new PluginHashMap<Object, Object>();
    this.uiComponents = new HashMap<Object, Object>();
  }

  /**
   * Performs application specific actions after the plugin has been created.
   */
  public abstract void initAction();

  /**
   * Determines whether or not this plugin is applicable to the context in which a user is operating when firing off this plugin.  This method returns
   * <i>true</i> by default; subclasses may override it.
   *
   * @return true if the plugin is enabled
   */
  public boolean isEnabled()
  {
    return true;
  }

  //////////////  PLUGIN INTERFACE METHODS ////////////////

  protected NeoPlugin(PluginAbilityCollection abilityCollection, PluginAttributes attributes, String nameID,
                      Class<? extends Object> pluginVarietyClass)
  {
    // Delegation creates the helper and ui maps. The ability collection built there is replaced on
    // the next line, and additionalAttributes keeps its default.
    this(pluginVarietyClass);
    this.abilityCollection = abilityCollection;
    this.attributes = attributes;
    name = nameID;
    setType(getClassName(getClass()));
  }

  /**
   * Needs a public no-arg constructor in the concrete class. On instantiation failure the stack
   * trace is printed and null is returned.
   */
  public NeoPlugin clone()
  {
    NeoPlugin clonePlugin = null;

    try
    {
      clonePlugin = getClass().newInstance();
      // Abilities, both attribute sets and helper map are copied via their own clone().
      // uiComponents, summary, deleted, aborted and system are not copied from this plugin.
      clonePlugin.abilityCollection = (PluginAbilityCollection) abilityCollection.clone();
      clonePlugin.attributes = (PluginAttributes) attributes.clone();
      clonePlugin.additionalAttributes = (PluginAttributes) additionalAttributes.clone();
      clonePlugin.helperPluginMap = (PluginHashMap) helperPluginMap.clone();
      clonePlugin.setName(getName());
      clonePlugin.setType(getType());
      clonePlugin.setDefaultTriggerString(getDefaultTriggerString());
      // The id is copied, so the clone has the same trigger key as this plugin.
      clonePlugin.setID(getID());
    }
    catch (InstantiationException e)
    {
      e.printStackTrace();
    }
    catch (IllegalAccessException e)
    {
      e.printStackTrace();
    }

    return clonePlugin;
  }

  /**
   * Initializes event listeners for this action
   */
  protected void initListeners()
  {
    // getTriggerKey() returns getID(), so initializing listeners on a plugin with no id assigns a
    // new unique id as a side effect.
    String triggerKey = getTriggerKey();
    // Registered under a key other than the current trigger key, so deregister first and register
    // again under the new key.
    if (listenerKey != null && !listenerKey.equals(triggerKey))
    {
      deinitListeners();
    }
    // Registers only when not already registered, so repeated calls never add a second listener.
    if (triggerKey != null && listenerKey == null)
    {
      EventRegistry.addListener(triggerKey, triggerListener);
      listenerKey = triggerKey;
    }
  }

  /**
   * Starts listening -- Override as required
   */
  protected void startListener()
  {
    initListeners();
  }

  /**
   * Stops listening -- Override as required
   */
  protected void stopListener()
  {
    deinitListeners();
  }

  /**
   * Removes all event listeners for this action
   */
  protected void deinitListeners()
  {
    String triggerKey = getTriggerKey();

    // The trigger key changed since registration, so removal must use the old key.
    if (listenerKey != null && !listenerKey.equals(triggerKey)) // something changed
    {
      StringOut.println("action is listening on wrong key. listenerKey:" + listenerKey + " triggerKey:" + triggerKey);

      EventRegistry.removeListener(listenerKey, this);
      listenerKey = null;
    }

    if (triggerKey != null)
    {
      EventRegistry.removeListener(triggerKey, this);
      StringOut.println("removeListener." + triggerKey);
      triggerKey = null;
      listenerKey = null;
    }
  }

  /**
   * Actually do whatever it is this action does. Default does nothing
   *
   * @param actionKey the actionKey that fired the event for this action
   */
  protected void doAction(String actionKey)
  {
  }

  /**
   * Handles a received trigger. Default implementation checks for the default triggers and ties them to the finish, confirm, edit or initialize
   * methods.
   *
   * @param event triggered event that led to this event handler being called.
   */
  public void handleTrigger(TriggerReceivedEvent event)
  {
    Object object = event.getTrigger();

    // Only these four trigger types are acted on; others are ignored. The results of finish() and
    // initialize() are discarded here.
    if (object instanceof FinishTriggeredEvent)
    {
      finish();
    }
    else if (object instanceof ConfirmTriggeredEvent)
    {
      confirm();
    }
    else if (object instanceof EditTriggeredEvent)
    {
      edit();
    }
    else if (object instanceof InitializeTriggerEvent)
    {
      initialize();
    }
  }

  /**
   * Returns the name of this plugin as it should be displayed in the ui.
   *
   * @return The display name.
   */
  public String getDisplayName()
  {
    return getName();
  }

  /**
   * Returns the short name of this plugin as it should be displayed in the ui.
   *
   * @return The short display name.
   */
  public String getShortDisplayName()
  {
    return getDisplayName();
  }

  /**
   * Returns a copy of this plugin with the given helper plugins added to its helper plugin map. Helper plugins that are NeoPlugins are cloned; entries
   * are keyed by their class types.
   *
   * @param additionalHelperPlugins Map of additional plugins to be used in creating the object copy
   */
  public NeoPlugin cloneAndMergeHelpers(Map<Class<?>, NeoPlugin> additionalHelperPlugins)
  {
    NeoPlugin clonedPlugin = this.clone();
    Map<Object, Object> clonedHelperPluginMap = clonedPlugin.getHelperPluginMap();

    if (additionalHelperPlugins != null && clonedHelperPluginMap != null)
    {
      // Entries from the argument replace existing helpers with the same class key. Null values
      // are skipped and leave existing entries in place.
      for (Map.Entry<Class<?>, NeoPlugin> entry : additionalHelperPlugins.entrySet())
      {
        Object helperKey = entry.getKey();
        Object helperObject = entry.getValue();

        if (helperObject != null)
        {
          Object clonedHelperObject = helperObject;

          if (helperObject instanceof NeoPlugin)
          {
            clonedHelperObject = ((NeoPlugin) helperObject).clone();
          }

          clonedHelperPluginMap.put(helperKey, clonedHelperObject);
        }
      }
    }
    return clonedPlugin;
  }

  /**
   * Performs the confirm prep ability, if any
   */
  public void confirmPrep()
  {
    PluginAbility ability = abilityCollection.getConfirmPrepAbility();
    if (ability != null)
    {
      ability.performAbility(this);
    }
  }

  /**
   * Performs the confirm ability, if any
   */
  public void confirm()
  {
    PluginAbility ability = abilityCollection.getConfirmAbility();
    if (ability != null)
    {
      ability.performAbility(this);
    }
  }

  /**
   * Performs the edit ability, if any
   */
  public void edit()
  {
    PluginAbility ability = abilityCollection.getEditAbility();
    if (ability != null)
    {
      ability.performAbility(this);
    }
  }

  /**
   * Performs the initialize ability, if any
   *
   * @return the result of the initialize ability, false if there is none
   */
  public boolean initialize()
  {
    // Unlike finish(), a missing ability yields false.
    boolean okButtonClicked = false;
    PluginAbility ability = abilityCollection.getInitializeAbility();
    if (ability != null)
    {
      okButtonClicked = ability.performAbility(this);
    }
    return okButtonClicked;
  }

  /**
   * Performs the finish ability, if any, unless the plugin has been aborted
   *
   * @return the result of the finish ability, true if there is none or the plugin was aborted
   */
  public boolean finish()
  {
    // An aborted plugin skips the finish ability yet still reports valid. With no finish ability
    // the result is also true.
    boolean isValid = true;
    if (!isAborted())
    {
      PluginAbility ability = abilityCollection.getFinishAbility();
      if (ability != null)
      {
        isValid = ability.performAbility(this);
      }
    }
    return isValid;
  }

  /**
   * Gets the PluginAbility that should be called when preparing plugins prior to performing the main action
   *
   * @return the confirm prep ability
   * @see NeoPlugin#confirmPrep()
   */
  public PluginAbility getPreparePluginsAbility()
  {
    return abilityCollection.getConfirmPrepAbility();
  }

  public abstract void cleanup();

  protected String makeKey(String nameKey, String key)
  {
    return NeoPluginFactory.makeKey(nameKey, key);
  }

  //////////////////////////// persistence methods ///////////////////////////////

  /**
   * Creates the stored properties for this object.
   *
   * @param namekey name key
   * @param inProperties properties
   */
  public void createProperties(String namekey, Properties inProperties)
  {
    if (getName() != null)
    {
      // Properties rejects null values, so the name key is written only when a name is set.
      inProperties.setProperty(makeKey(namekey, "name"), getName());
    }
    inProperties.setProperty(makeKey(namekey, "class"), getClass().getName());
    inProperties.setProperty(makeKey(namekey, "idKey"), getID());
    inProperties.setProperty(makeKey(namekey, "type"), getType());

    // In system-action mode every plugin saved here is marked system as a side effect, and only
    // then is the "system" key written.
    if (NeoPlugin.getIsSystemActions())
    {
      setIsSystem(true);
      inProperties.setProperty(makeKey(namekey, "system"), Boolean.toString(isSystem()));
    }

    getAbilityCollection().createProperties(namekey, inProperties);
    getAttributes().createProperties(namekey, inProperties);
    // Stored under the name key with "Additional" appended, e.g. "Buy" becomes "BuyAdditional".
    // initialize reads it the same way.
    getAdditionalAttributes().createProperties(namekey + ADDITIONAL_STRING, inProperties);
  }

  public String getTriggerKey()
  {
    return getID();
  }

  ////////////////////////// field accessors ////////////////////////

  public PluginAbilityCollection getAbilityCollection()
  {
    return abilityCollection;
  }

  public PluginAttributes getAttributes()
  {
    return attributes;
  }

  public PluginAttributes getAdditionalAttributes()
  {
    return additionalAttributes;
  }

  public void setAbilityCollection(PluginAbilityCollection abilityCollection)
  {
    this.abilityCollection = abilityCollection;
  }

  public void setAttributes(PluginAttributes attributes)
  {
    this.attributes = attributes;
  }

  public void setAdditionalAttributes(PluginAttributes additionalAttributes)
  {
    this.additionalAttributes = additionalAttributes;
  }

  /*
     * DataFlavor methods
     */
  public static final DataFlavor INFO_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref", "Action.Information");

  static DataFlavor[] flavors =
    {
      INFO_FLAVOR
    };

  public boolean isDataFlavorSupported(DataFlavor df)
  {
    return Arrays.asList(flavors).contains(df);
  }

  public Object getTransferData(DataFlavor df) throws UnsupportedFlavorException, IOException
  {
    // Matches on MIME type alone, which is broader than the list lookup in isDataFlavorSupported.
    if (df.isMimeTypeEqual(INFO_FLAVOR.getMimeType()))
    {
      return this;
    }
    throw new UnsupportedFlavorException(df);
  }

  public DataFlavor[] getTransferDataFlavors()
  {
    // The shared static array is returned without copying, so changes by a caller affect every
    // plugin.
    return flavors;
  }

  public String getName()
  {
    return name;
  }

  private void setTriggerKey()
  {
    initListeners();
  }

  public void setName(String name)
  {
    // The prefix is stripped and the plugin marked system. replace removes every occurrence, e.g.
    // "rentazo.a.rentazo.b" becomes "a.b". A name without the prefix leaves the system flag
    // unchanged.
    if (name != null && name.startsWith(SYSTEM_PLUGIN_PREFIX))
    {
      setIsSystem(true);
      name = name.replace(SYSTEM_PLUGIN_PREFIX, "");
    }
    this.name = name;
  }

  public void setDefaultTriggerString(String strKey)
  {
    keyString = strKey;
  }

  public String getDefaultTriggerString() throws NullPointerException
  {
    return keyString;
  }

  public String getType()
  {
    return type;
  }

  public void setType(String type)
  {
    this.type = type;
  }

  public void setIsSystem(boolean system)
  {
    this.system = system;
  }

  public boolean isSystem()
  {
    return this.system;
  }

  public static String getClassName(Class<?> inClass)
  {
    // Returns the part after the last dot, e.g. "com.x.FooAction" gives "FooAction". Returns null
    // for a class with no package.
    String fullClassName = inClass.getName();
    int index = fullClassName.lastIndexOf('.');
    String className = null;
    if (index != -1)
    {
      className = fullClassName.substring(index + 1).intern();
    }
    return className;
  }

  /**
   * Reads and fill object from the given properties based on the given key
   *
   * @param nameKey key
   * @param definedProps properties
   */
  public void initialize(String nameKey, Properties definedProps) throws ClassNotFoundException, NoSuchMethodException, InstantiationException,
    IllegalAccessException, InvocationTargetException
  {
    if (nameKey == null)
    {
      StringOut.println("[" + NeoPlugin.class.getSimpleName() + "#initialize] Failed to initialize plugin.  nameKey argument is null");
      return;
    }

    if (definedProps == null)
    {
      StringOut.println(String.format("[" + NeoPlugin.class.getSimpleName() + "#initialize] Failed to initialize plugin \"%s\".  "
        + "Properties argument is null.", nameKey));
      return;
    }

    String name = definedProps.getProperty(makeKey(nameKey, "name"));
    String idKey = definedProps.getProperty(makeKey(nameKey, "idKey"));
    String system = definedProps.getProperty(makeKey(nameKey, "system"));

    setName(name);
    setType(getClassName(getClass()));
    setID(idKey);
    // Must follow setID: registration uses getID(), so the listener is keyed by the stored id.
    // When idKey is absent, getID() generates a fresh id here instead.
    setTriggerKey();
    // Runs after setName, so the stored "system" value overrides the flag that setName sets for a
    // prefixed name. A missing value parses as false.
    setIsSystem(Boolean.parseBoolean(system));

    AbilityCollection abilities = getAbilityCollection();
    // Abilities and both attribute sets are read under nameKey, as createProperties stores them.
    abilities.fillProperties(nameKey, definedProps);

    PluginAttributes attributes = getAttributes();
    // Generic attributes are filled only when both name and idKey were stored. Additional
    // attributes are always filled.
    if (name != null && idKey != null)
    {
      attributes.fillWithProperties(nameKey, definedProps);
    }
    PluginAttributes additionalAttributes = getAdditionalAttributes();
    additionalAttributes.fillWithProperties(nameKey + ADDITIONAL_STRING, definedProps);
  }

  //////////////  PERSISTENCE AND BROADCASTING METHODS ////////////////

  public String getSummary()
  {
    return summary;
  }

  public void setSummary(String summary)
  {
    this.summary = summary;
  }

  public boolean isDeleted()
  {
    return deleted;
  }

  public void setDeleted(boolean deleted)
  {
    this.deleted = deleted;
  }

  public String getID()
  {
    // Ids are created lazily, so getID() never returns null, and the first read fixes the id.
    if (iD == null)
    {
      generateUniqueID();
    }
    return iD;
  }

  public void setID(String iD)
  {
    this.iD = iD;
  }

  public void generateUniqueID()
  {
    setID(getUniqueID());
  }

  private static long lastID = 0;

  /**
   * Spins until the millisecond clock differs from the last id handed out. This gives at most one
   * id per millisecond, and each id differs only from the one just before it.
   */
  public static String getUniqueID()
  {
    String newID = null;
    long newIDLong = 0;
    // wait until the clock moves past the last handed-out id
    while (true)
    {
      newIDLong = System.currentTimeMillis();
      if (newIDLong != lastID)
        break;
    }
    lastID = newIDLong;
    newID = Long.toString(newIDLong);
    return newID;
  }

  public HashMap<Object, Object> getHelperPluginMap()
  {
    return helperPluginMap;
  }

  public void setHelperPluginMap(PluginHashMap<Object, Object> helperPluginMap)
  {
    this.helperPluginMap = helperPluginMap;
  }

  public HashMap<Object, Object> getUiComponents()
  {
    return uiComponents;
  }

  public void setUiComponents(HashMap<Object, Object> uiComponents)
  {
    this.uiComponents = uiComponents;
  }

  /**
   * True if actions have been aborted
   */
  protected boolean aborted = false;

  /**
   * Abort the actions
   */
  public void abort()
  {
    // In this class only finish() checks the flag. It stays set until clearAbort().
    aborted = true;
  }

  /**
   * Clear the abort flag
   */
  public void clearAbort()
  {
    aborted = false;
  }

  /**
   * Return true if plugin actions should not be executed
   *
   * @return true if actions should be aborted
   */
  public boolean isAborted()
  {
    return aborted;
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

  /**
   * Returns a string representation of all of this objects members.
   *
   * @return a string representation of all members
   */
  public String toStringFull()
  {
    StringBuffer stringBuffer = new StringBuffer();

    stringBuffer.append("[\n");
    stringBuffer.append("getName() = [");
    stringBuffer.append(getName());
    stringBuffer.append("]\n");
    stringBuffer.append("getType() = [");
    stringBuffer.append(getType());
    stringBuffer.append("]\n");
    stringBuffer.append("getID() = [");
    stringBuffer.append(getID());
    stringBuffer.append("]\n");
    stringBuffer.append("getPluginVarietyClass() = [");
    stringBuffer.append(getPluginVarietyClass());
    stringBuffer.append("]\n");
    stringBuffer.append("getAttributes() = [");
    stringBuffer.append(getAttributes());
    stringBuffer.append("]\n");
    stringBuffer.append("isDeleted() = [");
    stringBuffer.append(isDeleted());
    stringBuffer.append("]\n");
    stringBuffer.append("]\n");

    return stringBuffer.toString();
  }

  /**
   * Compares plugins by their sort names; any other object compares as less than this one.
   *
   * @return int the positive, zero or negative integer to determine reference positioning.
   */
  public int compareTo(Object o)
  {
    // Any non-NeoPlugin compares as less, whichever side it is on. Sort names are compared
    // case-sensitively, and a null sort name throws.
    int compare = -1;
    if (o instanceof NeoPlugin)
    {
      String thisName = getSortName();
      String inName = ((NeoPlugin) o).getSortName();
      compare = thisName.compareTo(inName);
    }

    return compare;
  }

  protected String getSortName()
  {
    return getName();
  }

  public abstract String getComponentVarietyDescription();

  public abstract Class<?> getComponentVarietyClass();

  public abstract String getPluginVarietyDescription();

  public abstract Class<?> getPluginVarietyClass();

}
