/*
 * Keeps one shared, lazily filled map from action name to ActionProperties, built from the type-12
 * settings collection, and keeps it in step with the master user's stored settings when an action
 * is saved or deleted. Map keys are lowercased. Adding or removing an entry that has a key
 * sequence posts a KeyMapEvent, which announces the hotkey binding or its removal. When the bound
 * hotkey fires, doHotKeyAction wraps a FinishTriggeredEvent in a TriggerReceivedEvent and posts it
 * under the action's trigger key.
 */
package com.rentazo.fa.data.properties;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.plugin.NeoPluginDescription;
import com.rentazo.fa.data.trigger.FinishTriggeredEvent;
import com.rentazo.fa.event.KeyMapEvent;
import com.rentazo.fa.event.trigger.TriggerReceivedEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public class ActionProperties extends ExtendedProperties {

  protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
          "com.rentazo.fa.resources.lang.IdeaLinkBundle",
          IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  public static final String PROPERTY_TYPE = theStringBundle.getString("ActionProp_TypeDisplayName"); //NON-NLS
  public static final String SYSTEM_MESSAGE = theStringBundle.getString("ActionProp_SystemStatus"); //NON-NLS
  public static final String MULTISYMBOL_FAIL_MESSAGE = theStringBundle.getString("ActionProp_MultiSymbol"); //NON-NLS
  public static final String UNKNOWN_HOTKEY = theStringBundle.getString("ActionProp_UnknownHotkey"); //NON-NLS
  private static final String NODE_CLASS_STRING = "com.rentazo.fa.view.properties.node.NeoPluginNode";  //NON-NLS
  /**
   * Created by getActionPropertyMap. It holds an ActionPropertyMap, so keys are stored lowercase
   * and adds and removals post KeyMapEvents.
   */
  private static Map<String, ActionProperties> actionPropertyMap;

  public ActionProperties() {
    super();
  }

  /**
   * Builds the instance from stored settings but does not register it in the shared map;
   * initializePropertiesMap does that registration.
   */
  public ActionProperties(ActionSettingsData settingsData) {
    super();
    setPropertyKey(settingsData.getName());
    setKeySequence(settingsData.getKeySequence());
    setDescriptionKey(settingsData.getDescriptionKey());
    setTriggerKey(settingsData.getTriggerKey());
  }

  /**
   * Unlike the other constructors, this one registers itself at once. A non-null keySequence
   * therefore posts a KeyMapEvent during construction, and the new entry replaces any existing
   * entry whose name differs only in letter case.
   */
  public ActionProperties(NeoPluginDescription action, KeySequence keySequence) {
    super();
    setPropertyKey(action.getName());
    setKeySequence(keySequence);

    getActionPropertyMap().put(getPropertyKey(), this);
  }

  /**
   * Uses actionPropertyMap directly rather than through getActionPropertyMap, so the map must
   * already exist. Every element must be an ActionSettingsData, or the cast throws
   * ClassCastException.
   */
  public static void initializePropertiesMap(SettingsCollection inCollection) {
    Enumeration<SettingsData> enumeration = inCollection.elements();
    while (enumeration.hasMoreElements()) {
      ActionSettingsData actionSD = (ActionSettingsData) enumeration.nextElement();
      actionSD.getProperties(true);
      ActionProperties actionProps = createSingleActionProperties(actionSD);
      actionPropertyMap.put(actionProps.getPropertyKey(), actionProps);
    }
  }

  public static ActionProperties createSingleActionProperties(ActionSettingsData settingsData) {
    return new ActionProperties(settingsData);
  }

  /**
   * The collection is read again on every call that finds the map empty, not only when the map is
   * first created. For example, if type 12 holds no records, each call checks the collection again
   * and returns the same empty map.
   */
  public static Map<String, ActionProperties> getActionPropertyMap() {
    if (actionPropertyMap == null) {
      actionPropertyMap = new ActionPropertyMap();

      SettingsCollection actionCollection = ExtendedSettingsData.getSettingsCollection(12);
      if (actionCollection != null && actionCollection.size() > 0) {
        initializePropertiesMap(actionCollection);
      }
    } else if (actionPropertyMap.isEmpty()) {
      SettingsCollection actionCollection = ExtendedSettingsData.getSettingsCollection(12);
      if (actionCollection != null && actionCollection.size() > 0) {
        initializePropertiesMap(actionCollection);
      }
    }
    return actionPropertyMap;
  }

  /**
   * Does nothing for null input or a null key. Removal from the map ignores case and posts a
   * removal KeyMapEvent if the entry had a key sequence, but the stored setting is looked up by
   * the name exactly as given.
   */
  public static void deleteProperties(ExtendedProperties extendedProperties) {
    if (extendedProperties != null) {
      DataSource userData = UserData.getMasterUser();
      SettingsCollection scActions = userData.getSettingsCollection(12);
      ActionSettingsData asd;
      String actionName = extendedProperties.getPropertyKey();
      if (actionName != null) {
        getActionPropertyMap().remove(actionName);
        asd = (ActionSettingsData) scActions.get(actionName);
        if (asd != null) {
          userData.deleteSetting(asd);
        }
      }
    }
  }

  // Accessors
  public void setDescriptionKey(String id) {
    descriptionKey = id;
  }

  public String getDescriptionKey() {
    return descriptionKey;
  }

  public void setTriggerKey(String id) {
    triggerKey = id;
  }

  public String getTriggerKey() {
    return triggerKey;
  }

  public static Collection<ActionProperties> getActionPropertyValues() {
    return getActionPropertyMap().values();
  }

  // Implements an abstract method in ExtendedProperties
  // Used to then trigger properties associated with the hotkey
  public void doHotKeyAction(KeyEvent e) {
    // Throws NullPointerException if the key event has no source, because getSource() is
    // dereferenced for the log line.
    StringOut.println("<-->Action HotKey " + e.toString() + " called from window " + e.getSource().getClass().toString() + "<-->");

    // Go ahead and post the Finish event for now
    FinishTriggeredEvent finishTrigger = new FinishTriggeredEvent();
    // The window that raised the hotkey travels inside the finish trigger as its payload.
    finishTrigger.put(65334, e.getSource());
    TriggerReceivedEvent event = new TriggerReceivedEvent(this, finishTrigger);

    String key = getTriggerKey();
    // Without a trigger key the hotkey is only logged and no event is posted.
    if (key != null) {
      StringOut.println("posting Finish event for:" + key + " action: '" + getPropertyKey() + "'");
      EventRegistry.postEvent(key, event);
    }
  }

  // Implements an abstract method in ExtendedProperties
  public String getTypeDescription() {
    return PROPERTY_TYPE;
  }

  public int getSettingsDataType() {
    return 12;
  }

  // Implements an abstract method in ExtendedProperties
  public String getNodeClassString() {
    return NODE_CLASS_STRING;
  }

  // Implements an abstract method in ExtendedProperties
  public boolean saveProperties() {
    // Never set to false, so the method always reports success.
    boolean success = true;
    DataSource userData = UserData.getMasterUser();
    SettingsCollection scActions = userData.getSettingsCollection(12);

    String actionName = getPropertyKey();
    KeySequence kSequence = getKeySequence();

    ActionSettingsData asd = (ActionSettingsData) scActions.get(actionName);

    // A non-null key sequence means the record is created or updated. A null one means the binding
    // is being cleared, so both the map entry and the stored record are removed.
    if (kSequence != null) {
      if (asd == null) { // Brand new record, no existing key sequence
        asd = new ActionSettingsData(actionName, true);
      }
      // The map is updated before the record, so KeyMapEvent listeners see the new binding before
      // it is written to settings.
      getActionPropertyMap().put(actionName, this);

      asd.updateProperties(this);
      userData.saveSetting(asd);

    } else { // Deleting an action, no key sequence
      // Remove the map with any previously existing key sequence
      getActionPropertyMap().remove(actionName);

      // Remove the settings data from the settings data collection
      if (asd != null) {
        userData.deleteSetting(asd);
      }
    }
    return success;
  }

  // Private inner class that is used to hold the Action plugins and their associated key sequences.
  private static class ActionPropertyMap extends HashMap<String, ActionProperties> {

    /**
     * A null key throws NullPointerException here, while get and remove pass null through to
     * HashMap.
     */
    public boolean containsKey(Object key) {
      String lKey = ((String) key).toLowerCase();
      return super.containsKey(lKey);
    }

    @Override
    public ActionProperties get(Object key) {
      String lKey = key == null ? null : ((String) key).toLowerCase();
      return super.get(lKey);
    }

    /**
     * Posts the add event before storing, and only for values that have a key sequence. A null key
     * or value throws NullPointerException. Replacing an existing entry posts no removal event for
     * the old value.
     */
    public ActionProperties put(String key, ActionProperties value) {
      String lKey = key.toLowerCase();
      ActionProperties actionProperties = value;

      // Post the event that describes the newly associated action with
      // a key sequence
      KeySequence keySequence = actionProperties.getKeySequence();

      if (keySequence != null) {
        KeyMapEvent keyMapEvent = new KeyMapEvent(this, keySequence, actionProperties);
        EventRegistry.postEvent("KeyMapEvent", keyMapEvent);
      }

      return super.put(lKey, value);
    }

    @Override
    public ActionProperties remove(Object key) {
      String lKey = key == null ? null : ((String) key).toLowerCase();
      ActionProperties value = super.remove(lKey);
      ActionProperties actionProperties = value;

      // Post an event that describes that the action
      // with this key has been removed from its key sequence
      if (actionProperties != null) {
        KeySequence keySequence = actionProperties.getKeySequence();
        if (keySequence != null) {
          KeyMapEvent keyMapEvent = new KeyMapEvent(this, keySequence, actionProperties, 1);
          EventRegistry.postEvent("KeyMapEvent", keyMapEvent);
        }
      }

      return value;
    }
  }

  // Additional instance data
  private String triggerKey = null;
  private String descriptionKey = null;
}
