/*
 * Keeps a process-wide, lazily built registry of named target hot-key definitions, each pairing a
 * name with a key sequence, and mirrors it to the master user's settings of type 21. The first
 * call to getTargetPropertyMap builds the map from stored settings. After that, saveProperties and
 * deleteProperties keep the map and the stored settings in step. The nested map lower-cases every
 * key and posts a KeyMapEvent whenever an entry with a key sequence is added or removed, and
 * doHotKeyAction posts a TargetEvent named after the target.
 */
package com.rentazo.fa.data.properties;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.KeyMapEvent;
import com.rentazo.fa.event.TargetEvent;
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

public class TargetProperties extends ExtendedProperties implements TagConstants {

  private static final long serialVersionUID = 1L;
  private static Logger logger = LoggerFactory.getLogger(TargetProperties.class);

  protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle", IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());
  public static final String PROPERTY_TYPE = theStringBundle.getString("TargetProp_TypeDisplayName");

  /**
   * Localized display strings; doHotKeyAction compares a target's name against NEW_BUY_TYPE and
   * MODIFY_TYPE ignoring case, so these also serve as target names.
   */
  public static final String NEW_BUY_TYPE = theStringBundle.getString("TargetProp_NewBuyTarget");
  public static final String NEW_COVER_TYPE = theStringBundle.getString("TargetProp_NewCoverTarget");
  public static final String NEW_SELL_TYPE = theStringBundle.getString("TargetProp_NewSellTarget");
  public static final String NEW_SHORT_TYPE = theStringBundle.getString("TargetProp_NewShortTarget");
  public static final String MODIFY_TYPE = theStringBundle.getString("TargetProp_ModifyTarget");
  public static final String CREATE_NEW_TYPE = theStringBundle.getString("TargetProp_CreateNewTarget");

  private static final String NODE_CLASS_STRING = "com.rentazo.fa.view.properties.node.TargetPropertyNode";
  /**
   * Null until the first getTargetPropertyMap call, which assigns it before loading stored
   * settings, so initalizePropertiesMap can write to the field directly.
   */
  private static TargetPropertyMap targetPropertyMap;

  public TargetProperties() {
    super();
  }

  /**
   * Builds from stored settings without registering in the map; initalizePropertiesMap does the
   * put itself.
   */
  public TargetProperties(TargetSettingsData anSD) {
    super();
    setPropertyKey(anSD.getName());
    setKeySequence(anSD.getKeySequence());
  }

  /**
   * Unlike the settings-based constructor, this one registers itself at once, so a non-null key
   * sequence posts a KeyMapEvent during construction.
   */
  public TargetProperties(String name, KeySequence keys) {
    super();

    super.setPropertyKey(name);
    setKeySequence(keys);
    getTargetPropertyMap().put(getPropertyKey().toLowerCase(), this);
  }

  /**
   * Needs targetPropertyMap already assigned, as getTargetPropertyMap ensures; every element must
   * be a TargetSettingsData or the cast throws.
   */
  public static void initalizePropertiesMap(SettingsCollection inCollection) {
    Enumeration<SettingsData> settingsElements = inCollection.elements();
    while (settingsElements.hasMoreElements()) {
      TargetSettingsData targetSD = (TargetSettingsData) settingsElements.nextElement();
      targetSD.getProperties(true);
      TargetProperties tp = createSingleTargetProperties(targetSD);
      targetPropertyMap.put(tp.getPropertyKey().toLowerCase(), tp);
    }
  }

  private static TargetProperties createSingleTargetProperties(TargetSettingsData targetSD) {
    return new TargetProperties(targetSD);
  }

  public static TargetPropertyMap getTargetPropertyMap() {
    if (targetPropertyMap == null) {
      targetPropertyMap = new TargetPropertyMap();

      // An empty or missing collection still leaves a non-null empty map, so loading is not
      // attempted again.
      SettingsCollection tempCollection = ExtendedSettingsData.getSettingsCollection(21);
      if (tempCollection != null && tempCollection.size() > 0) {
        initalizePropertiesMap(tempCollection);
      }
    }
    return targetPropertyMap;
  }

  /**
   * A null argument or null name does nothing; removing from the map first posts a removal
   * KeyMapEvent if the entry had a key sequence, then the stored setting is looked up by the name
   * as given.
   */
  public static void deleteProperties(ExtendedProperties extendedProperties) {
    if (extendedProperties != null) {
      DataSource theMasterUser = UserData.getMasterUser();
      SettingsCollection targetSettings = theMasterUser.getSettingsCollection(21);
      String name = extendedProperties.getPropertyKey();

      if (name != null) {
        getTargetPropertyMap().remove(name);
        TargetSettingsData targetData = (TargetSettingsData) targetSettings.get(name);
        if (targetData != null) {
          theMasterUser.deleteSetting(targetData);
        }
      }
    }
  }

  public static TargetProperties getTargetProperties(String name) {
    // A null name throws NullPointerException here before the map is reached.
    return getTargetPropertyMap().get(name.toLowerCase());
  }

  public static Collection<TargetProperties> getTargetPropertyValues() {
    // Returns the map's live view, so later puts and removes show through.
    return getTargetPropertyMap().values();
  }

  public static Set<String> getTargetPropertyKeys() {
    if (getTargetPropertyMap() != null) {
      return getTargetPropertyMap().keySet();
    } else {
      return new HashSet<String>();
    }
  }

  public static String[] getTargetTypes() {
    List<String> strings = new ArrayList<>();

    // When feature 53 is off the result is an empty array; otherwise it holds six labels in this
    // fixed order.
    if (UserData.getMasterUser().isFeatureEnabled(53)) {
      strings.add(NEW_BUY_TYPE);
      strings.add(NEW_COVER_TYPE);
      strings.add(CREATE_NEW_TYPE);
      strings.add(NEW_SELL_TYPE);
      strings.add(NEW_SHORT_TYPE);
      strings.add(MODIFY_TYPE);
    }
    return strings.toArray(new String[strings.size()]);
  }

  @Override
  public void doHotKeyAction(KeyEvent e) {
    logger.debug("<-->Target HotKey " + e.toString() + " called from window " + e.getSource().getClass().getName() + "<-->");
    // The event carries this target's name as set, not lower-cased.
    TargetEvent tEvent = new TargetEvent(this, getPropertyKey());
    // these feature flags suppress the new-buy and modify hot keys
    if ((getPropertyKey().equalsIgnoreCase(NEW_BUY_TYPE) && UserData.getMasterUser().isFeatureEnabled(78))
        || (getPropertyKey().equalsIgnoreCase(MODIFY_TYPE) && UserData.getMasterUser().isFeatureEnabled(79))) {
      return;
    } else {
      EventRegistry.postEvent("TargetEvent", tEvent);
    }
  }

  @Override
  public String getTypeDescription() {
    return PROPERTY_TYPE;
  }

  @Override
  public int getSettingsDataType() {
    return 21;
  }

  @Override
  public String getNodeClassString() {
    return NODE_CLASS_STRING;
  }

  @Override
  public boolean saveProperties() {
    DataSource theMasterUser = UserData.getMasterUser();
    SettingsCollection targetSettings = theMasterUser.getSettingsCollection(21);
    String targetName = getPropertyKey();
    KeySequence kSequence = getKeySequence();
    TargetSettingsData targetData = (TargetSettingsData) targetSettings.get(targetName);

    // Always ends by returning true. A non-null key sequence means save: existing stored data is
    // reused or new data made, the map entry is replaced, which posts a KeyMapEvent, and
    // properties are copied in before saving. A null sequence means unbound, so the target is
    // dropped from the map and from storage.
    if (kSequence != null) {
      if (targetData == null) {
        targetData = new TargetSettingsData(targetName, true);
      }
      getTargetPropertyMap().put(targetName, this);
      targetData.updateProperties(this);
      theMasterUser.saveSetting(targetData);
    } else {
      getTargetPropertyMap().remove(targetName);
      if (targetData != null) {
        theMasterUser.deleteSetting(targetData);
      }
    }
    return true;
  }

  /**
   * Map keyed by lower-cased target names; key sequence additions and removals are posted as KeyMapEvents.
   */
  @SuppressWarnings("serial")
  public static class TargetPropertyMap extends HashMap<String, TargetProperties> {

    @Override
    public boolean containsKey(Object o) {
      // Casting then lower-casing means a non-String key throws ClassCastException and null throws
      // NullPointerException rather than returning false.
      String lKey = ((String) o).toLowerCase();
      return super.containsKey(lKey);
    }

    /**
     * This overloads rather than overrides get(Object), so lower-casing applies only when the
     * argument's static type is String.
     */
    public TargetProperties get(String name) {
      String lKey = name.toLowerCase();
      return super.get(lKey);
    }

    public TargetProperties put(Object o, TargetProperties targets) {
      String lKey = ((String) o).toLowerCase();
      KeySequence keySeq = targets.getKeySequence();
      // The add event is posted before storing, and also when an existing entry is replaced.
      if (keySeq != null) {
        KeyMapEvent keyMap = new KeyMapEvent(this, keySeq, targets);
        EventRegistry.postEvent("KeyMapEvent", keyMap);
      }
      return super.put(lKey, targets);
    }

    @Override
    public TargetProperties put(String name, TargetProperties targets) {
      // The cast selects put(Object, TargetProperties); without it this call would resolve to
      // itself and recurse.
      return put((Object) name, targets);
    }

    @Override
    public TargetProperties remove(Object o) {
      String lKey = ((String) o).toLowerCase();
      TargetProperties targets = super.remove(lKey);
      // Absent keys return null without posting any event.
      if (targets == null) {
        return null;
      }
      KeySequence keySeq = targets.getKeySequence();
      if (keySeq != null) {
        // Built with the extra argument 1, unlike the event posted by put.
        KeyMapEvent keyMap = new KeyMapEvent(this, keySeq, targets, 1);
        EventRegistry.postEvent("KeyMapEvent", keyMap);
      }
      return targets;
    }
  }
}
