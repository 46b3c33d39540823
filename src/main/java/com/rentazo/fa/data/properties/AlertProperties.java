/*
 * Manages alerts in the same way actions are managed: a shared, lazily filled map from lowercased
 * alert name to AlertProperties, built from the type-16 settings collection and kept in step with
 * the master user's stored settings on save and delete. Adding or removing a mapped alert that has
 * a key sequence posts a KeyMapEvent. Its hotkey posts an AlertEvent carrying the alert's name.
 * getAlertTypes offers the basic and custom alert type names only when feature 1 is enabled for
 * the master user.
 */
package com.rentazo.fa.data.properties;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.AlertEvent;
import com.rentazo.fa.event.KeyMapEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.resources.TagConstants;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AlertProperties extends ExtendedProperties implements TagConstants {
  private static Logger logger = LoggerFactory.getLogger(AlertProperties.class);

  protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler(
          "com.rentazo.fa.resources.lang.IdeaLinkBundle",
          IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

  public static final String PROPERTY_TYPE = theStringBundle.getString("AlertProp_TypeDisplayName"); //NON-NLS
  public static final String BASIC_TYPE = theStringBundle.getString("AlertProp_NewBasicAlert"); //NON-NLS
  public static final String CUSTOM_TYPE = theStringBundle.getString("AlertProp_NewCustomAlert"); //NON-NLS
  private static final String NODE_CLASS_STRING = "com.rentazo.fa.view.properties.node.AlertPropertyNode"; //NON-NLS
  /**
   * Created by getAlertPropertyMap. Its AlertPropertyMap type lowercases keys and posts
   * KeyMapEvents on adds and removals.
   */
  private static AlertPropertyMap alertPropertyMap;

  public AlertProperties() {
    super();
  }

  public AlertProperties(AlertSettingsData settingsData) {
    super();
    setPropertyKey(settingsData.getName());
    setKeySequence(settingsData.getKeySequence());
  }

  /**
   * Registers itself immediately, so a non-null sequence posts a KeyMapEvent during construction.
   * A null keyName throws NullPointerException.
   */
  public AlertProperties(String keyName, KeySequence sequence) {
    super();
    super.setPropertyKey(keyName);
    setKeySequence(sequence);
    getAlertPropertyMap().put(getPropertyKey().toLowerCase(), this);
  }

  /**
   * Uses alertPropertyMap directly, so the map must already exist. Every element must be an
   * AlertSettingsData, or the cast throws ClassCastException.
   */
  public static void initalizePropertiesMap(SettingsCollection inCollection) {
    Enumeration<SettingsData> enumeration = inCollection.elements();
    while (enumeration.hasMoreElements()) {
      AlertSettingsData alertSettingsData = (AlertSettingsData) enumeration.nextElement();
      alertSettingsData.getProperties(true);
      AlertProperties alertProperties = createSingleAlertProperties(alertSettingsData);
      alertPropertyMap.put(alertProperties.getPropertyKey().toLowerCase(), alertProperties);
    }
  }

  /**
   * Creates a single instance of the AlertProperties class using the contents of the
   * provided AlertSettingsData instance as its construction parameters.
   */
  private static AlertProperties createSingleAlertProperties(AlertSettingsData settingsData) {
    return new AlertProperties(settingsData);
  }


  /**
   * Initializes the collection of alert properties.
   */
  public static AlertPropertyMap getAlertPropertyMap() {
    if (alertPropertyMap == null) {
      alertPropertyMap = new AlertPropertyMap();

      SettingsCollection collection = ExtendedSettingsData.getSettingsCollection(16);
      if (collection != null && collection.size() > 0) {
        initalizePropertiesMap(collection);
      }
    }
    return alertPropertyMap;
  }

  /**
   * Deletes a set of alert properties using the name stored in the AlertProperties.
   */
  public static void deleteProperties(ExtendedProperties extendedProperties) {
    if (extendedProperties != null) {
      DataSource userData = UserData.getMasterUser();
      SettingsCollection settingsCollection = userData.getSettingsCollection(16);
      String name = extendedProperties.getPropertyKey();

      if (name != null) {
        getAlertPropertyMap().remove(name);
        AlertSettingsData settingsData = (AlertSettingsData) settingsCollection.get(name);
        if (settingsData != null) {
          userData.deleteSetting((settingsData));
        }
      }
    }
  }

  /**
   * Lookup ignores case; a null name throws NullPointerException.
   */
  public static AlertProperties getAlertProperties(String name) {
    return getAlertPropertyMap().get(name.toLowerCase());
  }

  public static Collection<AlertProperties> getAlertPropertyValues() {
    return getAlertPropertyMap().values();
  }

  /**
   * Return the collection of alert names.
   */
  public static Set<String> getAlertPropertyKeys() {
    if (getAlertPropertyMap() != null) {
      return getAlertPropertyMap().keySet();
    }
    return new HashSet<String>();
  }

  /**
   * Returns the basic and custom alert types based on permissions.
   */
  public static String[] getAlertTypes() {
    List<String> list = new ArrayList<String>();

    if (UserData.getMasterUser().isFeatureEnabled(1)) {
      list.add(BASIC_TYPE);
      list.add(CUSTOM_TYPE);
    }

    return list.toArray(new String[list.size()]);
  }

  // Implements an abstract method in ExtendedProperties
  // Used to then trigger properties associated with the hotkey
  public void doHotKeyAction(KeyEvent e) {
    // Throws NullPointerException if the key event has no source.
    logger.debug("<-->Alert HotKey " + e.toString() + " called from window " + e.getSource().getClass().getName() + "<-->"); //NON-NLS

    // Post the event so that the corresponding alert can be triggered.
    AlertEvent actionEvent = new AlertEvent(this, getPropertyKey());
    // Posted under the fixed "AlertEvent" key; no per-alert trigger key is involved, unlike
    // actions.
    EventRegistry.postEvent("AlertEvent", actionEvent);
  }

  /**
   * Returns a string representation of PROPERTY_TYPE.
   */
  public String getTypeDescription() {
    return PROPERTY_TYPE;
  }

  /**
   * Returns the settings data type used for alerts.
   */
  public int getSettingsDataType() {
    return 16;
  }

  /**
   * Returns a string representation of NODE_CLASS_STRING.
   */
  public String getNodeClassString() {
    return NODE_CLASS_STRING;
  }

  /**
   * Saves the alert.
   */
  public boolean saveProperties() {
    DataSource userData = UserData.getMasterUser();
    SettingsCollection alertSettingsCollection = userData.getSettingsCollection(16);

    String alertName = getPropertyKey();
    KeySequence kSequence = getKeySequence();

    AlertSettingsData alertSettingsData = (AlertSettingsData) alertSettingsCollection.get(alertName);

    // A non-null sequence saves or creates the record. A null one removes both the map entry and
    // any stored record. The method returns true in both cases.
    if (kSequence != null) {
      if (alertSettingsData == null) { // New record, no existing key sequence
        alertSettingsData = new AlertSettingsData(alertName, true);
      }

      getAlertPropertyMap().put(alertName, this);
      alertSettingsData.updateProperties(this);
      userData.saveSetting(alertSettingsData);
    } else { // Remove alert
      getAlertPropertyMap().remove(alertName);

      if (alertSettingsData != null) {
        userData.deleteSetting(alertSettingsData);
      }
    }
    return true;
  }

  /**
   * Lowercases keys. For example, put("Low", a) stores a under "low", and containsKey("LOW") is
   * true.
   */
  public static class AlertPropertyMap extends HashMap<String, AlertProperties> {
    public boolean containsKey(Object key) {
      String lKey = ((String) key).toLowerCase();
      return super.containsKey(lKey);
    }

    /**
     * Overloads HashMap.get(Object) rather than overriding it. Only calls whose argument is
     * declared as a String on an AlertPropertyMap reference are lowercased; a call through a Map
     * reference uses HashMap.get unchanged.
     */
    public AlertProperties get(String key) {
      String lKey = key.toLowerCase();
      return super.get(lKey);
    }

    /**
     * Holds the logic for both put routes. The put(String, ...) override forwards here, so either
     * route lowercases the key and posts the add event. A non-String key throws
     * ClassCastException, and a null value throws NullPointerException.
     */
    public AlertProperties put(Object key, AlertProperties alertProperties) {
      String lKey = ((String) key).toLowerCase();
      KeySequence keySequence = (alertProperties).getKeySequence();

      if (keySequence != null) {
        KeyMapEvent keyMapEvent = new KeyMapEvent(this, keySequence, alertProperties);
        EventRegistry.postEvent("KeyMapEvent", keyMapEvent);
      }

      return super.put(lKey, alertProperties);
    }

    @Override
    public AlertProperties put(String key, AlertProperties alertProperties) {
      return put((Object) key, alertProperties);
    }

    /**
     * A null or non-String key throws an exception. A removal event is posted only if an entry
     * existed and had a key sequence.
     */
    public AlertProperties remove(Object key) {
      String lKey = ((String) key).toLowerCase();

      AlertProperties alertProperties = super.remove(lKey);

      if (alertProperties != null) {
        KeySequence keySequence = alertProperties.getKeySequence();

        if (keySequence != null) {
          KeyMapEvent keyMapEvent = new KeyMapEvent(this, keySequence, alertProperties, 1);
          EventRegistry.postEvent("KeyMapEvent", keyMapEvent);
        }
      }

      return alertProperties;
    }
  }
}
