/*
 * Holds one click-trading hotkey binding (a name plus a KeySequence) and keeps every binding in a
 * shared, lazily loaded static map keyed by the lower-cased name. The first call to
 * getClickTradingPropertyMap fills that map from stored settings records of type 34, building one
 * object per record through the settings-data constructor. Each put into the map posts a
 * KeyMapEvent when the binding has a key sequence, and removing such a binding posts a removal
 * event. saveProperties and deleteProperties keep the map and the master user's stored records in
 * step.
 */
package com.rentazo.fa.data.properties;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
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

public class ClickTradingProperties extends ExtendedProperties implements
		TagConstants {
	/**
	 * Must stay declared above the label constants: static initializers run in textual order, so
	 * the getString calls below would meet a null bundle if this moved after them.
	 */
	protected static ResourceHandler theStringBundle = ResourceManager
			.getResourceHandler(
					"com.rentazo.fa.resources.lang.IdeaLinkBundle",
					IdeaLinkResourceLocationIdentifier
							.getResourceLocationIdentifier());

	/**
	 * The labels are localized text read once at class load, so they differ by language;
	 * isLeftHotKey, isRightHotKey and getClickTradingTypes compare against these exact strings.
	 */
	public static final String PROPERTY_TYPE = theStringBundle
			.getString("ClickTradingProp_TypeDisplayName");

	public static final String LEFT_CLICK_LEVEL_1_BID = theStringBundle
			.getString("ClickTradingProp_LeftLevel1Bid");

	public static final String LEFT_CLICK_LEVEL_1_BSIZE = theStringBundle
			.getString("ClickTradingProp_LeftLevel1BSize");

	public static final String LEFT_CLICK_LEVEL_1_ASK = theStringBundle
			.getString("ClickTradingProp_LeftLevel1Ask");

	public static final String LEFT_CLICK_LEVEL_1_ASIZE = theStringBundle
			.getString("ClickTradingProp_LeftLevel1ASize");

	public static final String LEFT_CLICK_LEVEL_1_LAST = theStringBundle
			.getString("ClickTradingProp_LeftLevel1Last");

	public static final String LEFT_CLICK_LEVEL_1_LSIZE = theStringBundle
			.getString("ClickTradingProp_LeftLevel1LSize");

	public static final String RIGHT_CLICK_LEVEL_1_BID = theStringBundle
			.getString("ClickTradingProp_RightLevel1Bid");

	public static final String RIGHT_CLICK_LEVEL_1_BSIZE = theStringBundle
			.getString("ClickTradingProp_RightLevel1BSize");

	public static final String RIGHT_CLICK_LEVEL_1_ASK = theStringBundle
			.getString("ClickTradingProp_RightLevel1Ask");

	public static final String RIGHT_CLICK_LEVEL_1_ASIZE = theStringBundle
			.getString("ClickTradingProp_RightLevel1ASize");

	public static final String RIGHT_CLICK_LEVEL_1_LAST = theStringBundle
			.getString("ClickTradingProp_RightLevel1Last");

	public static final String RIGHT_CLICK_LEVEL_1_LSIZE = theStringBundle
			.getString("ClickTradingProp_RightLevel1LSize");

	/**
	 * Kept as plain text rather than a class reference, so the compiler does not check that the
	 * named class exists.
	 */
	private static final String NODE_CLASS_STRING = "com.rentazo.fa.view.properties.node.ClickTradingPropertyNode";

	/**
	 * Null until the first getClickTradingPropertyMap call; static lookups go through that method
	 * except initalizePropertiesMap, which uses the field directly.
	 */
	private static ClickTradingPropertyMap clickTradingPropertyMap;

	/**
	 * Each instance holds its own copy of the six left labels, and rightList the six right ones,
	 * both filled by BuildLists.
	 */
	private List<String> leftList = new ArrayList<String>();

	private List<String> rightList = new ArrayList<String>();

	public ClickTradingProperties() {
		BuildLists();
		// The base class defaults consumeKey to true; every constructor here turns it off.
		setConsumeKey(false);
	}

	/**
	 * Builds an object from a stored record without registering it in the map;
	 * initalizePropertiesMap does that registration after construction.
	 */
	public ClickTradingProperties(ClickTradingSettingsData settingsData) {
		setPropertyKey(settingsData.getName());
		setKeySequence(settingsData.getKeySequence());
		BuildLists();
		setConsumeKey(false);
	}

	/**
	 * Unlike the other constructors, registers itself at once under its lower-cased name, which
	 * may first trigger the lazy load of stored bindings and posts a KeyMapEvent when the sequence
	 * is non-null.
	 */
	public ClickTradingProperties(String keyName, KeySequence sequence) {
		super.setPropertyKey(keyName);
		setKeySequence(sequence);
		getClickTradingPropertyMap().put(getPropertyKey().toLowerCase(), this);
		BuildLists();
		setConsumeKey(false);
	}

	/**
	 * Expects the static map to exist already, as getClickTradingPropertyMap ensures before
	 * calling it. Every element must be a ClickTradingSettingsData, or the cast throws. A later
	 * record whose name differs only in case replaces the earlier one, since keys are lower-cased.
	 */
	public static void initalizePropertiesMap(SettingsCollection inCollection) {
		Enumeration<SettingsData> enumeration = inCollection.elements();
		while (enumeration.hasMoreElements()) {
			ClickTradingSettingsData clickTradingSettingsData = (ClickTradingSettingsData) enumeration
					.nextElement();
			// Called on each record before the object is built from it; the return value is
			// discarded.
			clickTradingSettingsData.getProperties(true);
			ClickTradingProperties clickTradingProperties = createSingleClickTradingProperties(clickTradingSettingsData);
			clickTradingPropertyMap.put(clickTradingProperties
					.getPropertyKey().toLowerCase(), clickTradingProperties);
		}
	}

	private static ClickTradingProperties createSingleClickTradingProperties(
			ClickTradingSettingsData settingsData) {
		return new ClickTradingProperties(settingsData);
	}

	/**
	 * Each side follows bid, bid size, ask, ask size, last, last size, the same order
	 * getClickTradingTypes uses.
	 */
	private void BuildLists() {
		leftList.add(LEFT_CLICK_LEVEL_1_BID);
		leftList.add(LEFT_CLICK_LEVEL_1_BSIZE);
		leftList.add(LEFT_CLICK_LEVEL_1_ASK);
		leftList.add(LEFT_CLICK_LEVEL_1_ASIZE);
		leftList.add(LEFT_CLICK_LEVEL_1_LAST);
		leftList.add(LEFT_CLICK_LEVEL_1_LSIZE);

		rightList.add(RIGHT_CLICK_LEVEL_1_BID);
		rightList.add(RIGHT_CLICK_LEVEL_1_BSIZE);
		rightList.add(RIGHT_CLICK_LEVEL_1_ASK);
		rightList.add(RIGHT_CLICK_LEVEL_1_ASIZE);
		rightList.add(RIGHT_CLICK_LEVEL_1_LAST);
		rightList.add(RIGHT_CLICK_LEVEL_1_LSIZE);
	}

	/**
	 * Matches by String.equals against the localized labels, so the key must be the exact display
	 * text; null or an unknown label gives false.
	 */
	public boolean isLeftHotKey(String key) {
		return leftList.contains(key);
	}

	public boolean isRightHotKey(String key) {
		return rightList.contains(key);
	}

	public void doHotKeyAction(KeyEvent e) {
		// do not implement for this implementation
	}

	public String getTypeDescription() {
		return PROPERTY_TYPE;
	}

	/**
	 * The same type code 34 is passed by ClickTradingSettingsData and used for every click-trading
	 * settings collection lookup.
	 */
	public int getSettingsDataType() {
		return 34;
	}

	public String getNodeClassString() {
		return NODE_CLASS_STRING;
	}

	/**
	 * With a key sequence, it reuses or creates the stored record, registers this object in the
	 * map, copies its values in and persists it; without one, it unregisters the name and deletes
	 * any stored record. The collection is searched with the name as given, while the map
	 * lower-cases it. Both paths return true.
	 */
	public boolean saveProperties() {
		DataSource userData = UserData.getMasterUser();
		SettingsCollection ClickTradingSettingsCollection = userData
				.getSettingsCollection(34);
		String ClickTradingName = getPropertyKey();
		KeySequence kSequence = getKeySequence();
		ClickTradingSettingsData clickTradingSettingsData = (ClickTradingSettingsData) ClickTradingSettingsCollection
				.get(ClickTradingName);
		if (kSequence != null) {
			if (clickTradingSettingsData == null) {
				clickTradingSettingsData = new ClickTradingSettingsData(
						ClickTradingName, true);
			}
			// Registering before updateProperties means listeners receive the KeyMapEvent before
			// the record is written.
			getClickTradingPropertyMap().put(ClickTradingName, this);
			clickTradingSettingsData.updateProperties(this);
			userData.saveSetting(clickTradingSettingsData);
		} else {
			getClickTradingPropertyMap().remove(ClickTradingName);
			if (clickTradingSettingsData != null)
				userData.deleteSetting(clickTradingSettingsData);
		}
		return true;
	}

	/**
	 * Returns the Properties Map.
	 */
	public static ClickTradingPropertyMap getClickTradingPropertyMap() {
		// The field is assigned before loading so initalizePropertiesMap, which writes to the
		// field directly, finds a map; an absent or empty collection leaves the map empty.
		if (clickTradingPropertyMap == null) {
			clickTradingPropertyMap = new ClickTradingPropertyMap();
			// Loads from ExtendedSettingsData, not from the master user that saveProperties and
			// deleteProperties write to.
			SettingsCollection collection = ExtendedSettingsData
					.getSettingsCollection(34);
			if (collection != null && collection.size() > 0) {
				initalizePropertiesMap(collection);
			}

		}
		return clickTradingPropertyMap;
	}

	/**
	 * A null argument or null name does nothing. The map entry is removed under the lower-cased
	 * name while the stored record is found by the exact name; a removal event is posted only if
	 * the removed binding had a key sequence.
	 */
	public static void deleteProperties(ExtendedProperties extendedProperties) {
		if (extendedProperties != null) {
			DataSource userData = UserData.getMasterUser();
			SettingsCollection settingsCollection = userData
					.getSettingsCollection(34);
			String name = extendedProperties.getPropertyKey();
			if (name != null) {
				getClickTradingPropertyMap().remove(name);
				ClickTradingSettingsData settingsData = (ClickTradingSettingsData) settingsCollection
						.get(name);
				if (settingsData != null) {
					userData.deleteSetting(settingsData);
				}
			}
		}
	}

	/**
	 * Lower-cases before the lookup, so "Foo" and "foo" find the same binding; a null name throws.
	 */
	public static ClickTradingProperties getClickTradingProperties(String name) {
		return getClickTradingPropertyMap().get(
				name.toLowerCase());
	}

	/**
	 * Returns the map's live values view, so later puts and removes show through it.
	 */
	public static Collection<ClickTradingProperties> getClickTradingPropertyValues() {
		return getClickTradingPropertyMap().values();
	}

	public static Set<String> getClickTradingPropertyKeys() {
		if (getClickTradingPropertyMap() != null) {
			// Returns the live key set, whose entries are all lower-cased.
			return getClickTradingPropertyMap().keySet();
		} else {
			return new HashSet<String>();
		}
	}

	/**
	 * Builds a fresh array of twelve labels on each call, left six then right six, so callers may
	 * change it freely.
	 */
	public static String[] getClickTradingTypes() {
		List<String> list = new ArrayList<String>();

		list.add(LEFT_CLICK_LEVEL_1_BID);
		list.add(LEFT_CLICK_LEVEL_1_BSIZE);
		list.add(LEFT_CLICK_LEVEL_1_ASK);
		list.add(LEFT_CLICK_LEVEL_1_ASIZE);
		list.add(LEFT_CLICK_LEVEL_1_LAST);
		list.add(LEFT_CLICK_LEVEL_1_LSIZE);

		list.add(RIGHT_CLICK_LEVEL_1_BID);
		list.add(RIGHT_CLICK_LEVEL_1_BSIZE);
		list.add(RIGHT_CLICK_LEVEL_1_ASK);
		list.add(RIGHT_CLICK_LEVEL_1_ASIZE);
		list.add(RIGHT_CLICK_LEVEL_1_LAST);
		list.add(RIGHT_CLICK_LEVEL_1_LSIZE);

		return list.toArray(new String[list.size()]);

	} // end getClickTradingTypes

	// ///////////////////////////////////////////////////////////////////////////
	// INNER CLASSES
	// ///////////////////////////////////////////////////////////////////////////

	public static class ClickTradingPropertyMap extends
			HashMap<String, ClickTradingProperties> {
		/**
		 * Every key is lower-cased before reaching HashMap, so "Bid1" and "BID1" share one entry;
		 * keys must be non-null Strings, or the cast or toLowerCase throws.
		 */
		public boolean containsKey(Object key) {
			String lKey = ((String) key).toLowerCase();
			return super.containsKey(lKey);
		}

		/**
		 * Overloads rather than overrides HashMap.get(Object), so only calls with a String-typed
		 * argument get the lower-casing.
		 */
		public ClickTradingProperties get(String key) {
			String lKey = key.toLowerCase();
			return super.get(lKey);
		}

		/**
		 * Posts the KeyMapEvent before storing, and only when the new binding has a key sequence;
		 * returns whatever the lower-cased key held before.
		 */
		public ClickTradingProperties put(Object key,
				ClickTradingProperties clickTradingProperties) {
			String lKey = ((String) key).toLowerCase();
			KeySequence keySequence = clickTradingProperties.getKeySequence();
			if (keySequence != null) {
				KeyMapEvent keyMapEvent = new KeyMapEvent(this, keySequence,
						clickTradingProperties);
				EventRegistry.postEvent("KeyMapEvent",
						keyMapEvent);
			}
			return super.put(lKey, clickTradingProperties);
		}

		@Override
		public ClickTradingProperties put(String key,
				ClickTradingProperties clickTradingProperties) {
			// The cast to Object routes to the overload above, so both put signatures lower-case
			// the key and post the event.
			return put((Object) key, clickTradingProperties);
		}

		/**
		 * The removal event carries the extra argument 1, unlike the event from put, and is posted
		 * only when a binding was actually removed and had a key sequence.
		 */
		public ClickTradingProperties remove(Object key) {
			String lKey = ((String) key).toLowerCase();
			ClickTradingProperties clickTradingProperties = super.remove(lKey);
			if (clickTradingProperties != null) {
				KeySequence keySequence = clickTradingProperties
						.getKeySequence();
				if (keySequence != null) {
					KeyMapEvent keyMapEvent = new KeyMapEvent(this,
							keySequence, clickTradingProperties,
							1);
					EventRegistry.postEvent("KeyMapEvent",
							keyMapEvent);
				}
			}
			return clickTradingProperties;
		}
	}

}
