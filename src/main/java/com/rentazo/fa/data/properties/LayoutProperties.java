/*
 * Editable view of one saved layout (display name, hotkey and fast-load flag) plus a static,
 * lowercase-keyed registry of all such views. The registry is built lazily from settings
 * collection type 1 on first request, or whenever it is found empty. Its put and remove post
 * KeyMapEvents so hotkey bindings follow the entries. doHotKeyAction posts a SettingsEvent unless
 * the loading flag is set. saveProperties writes edits back to the matching LayoutSettingsData and
 * re-registers the view.
 */
package com.rentazo.fa.data.properties;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.event.KeyMapEvent;
import com.rentazo.fa.event.SettingsEvent;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.resources.ResourceHandler;
import com.rentazo.resources.ResourceManager;
import com.rentazo.util.StringOut;

import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * <p/>
 * This class holds internal properties of a saved layout.  The property editing gui enables the
 * user to change details of a layout such as the name of the layout to be displayed within the
 * program and/or the hotkey used to enable the layout.
 */

public class LayoutProperties extends ExtendedProperties {

    /**
     * The user resource bundle gives us a handle to the string resources used
     * by this class.
     */
    protected static ResourceHandler theStringBundle = ResourceManager.getResourceHandler("com.rentazo.fa.resources.lang.IdeaLinkBundle",
            IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier());

    private static final String PROPERTY_TYPE = theStringBundle.getString("LayoutProp_TypeDisplayName");
    private static final String NODE_CLASS_STRING = "com.rentazo.fa.view.properties.node.LayoutPropertyNode";
    /**
     * Characters removed from layout names by removeRestrictedCharacters.
     */
    private static final char[] restrictedCharacterList = {'\u00A0'};

    private boolean fastLoad;
    /**
     * Lowercased form of the processed display name.
     */
    private String layoutName = "";
    private String layoutDisplayName;
    private LayoutSettingsData layoutSettingsData;


    // while set, hotkey requests to load a layout are ignored
    private static boolean isLoadingLayout = false;


    /**
     * Created by the first getLayoutPropertyMap call and then shared; initializePropertiesMap
     * writes to this field directly.
     */
    private static LayoutPropertyMap layoutPropertyMap;

    /**
     * Default constructor creates empty layout properties so user can enter data intended to fill in properties
     */
    public LayoutProperties() {
    }

    /**
     * @param fastLoad   - specifies if layout should refresh immediately if saved layout already exists
     * @param layoutName - desired name of the layout
     */
    public LayoutProperties(boolean fastLoad, String layoutName) {
        this(fastLoad, layoutName, null);
    }

    public LayoutProperties (LayoutSettingsData settingsData){
        // Unlike the three-argument constructor, this one does not register itself, so
        // initializePropertiesMap can build entries without re-entering the map it is filling.
        this.fastLoad = settingsData.isFastLoad();
        setKeySequence(settingsData.getKeySequence());
        this.setLayoutName(settingsData.getSettingsName());

    }

    /**
     * @param fastLoad   -specifies if layout should refresh immediately if saved layout already exists
     * @param layoutName - desired name of the layout
     * @param sequence   - specifies hot key sequence to be used as a quick method to load the layout
     */
    public LayoutProperties(boolean fastLoad, String layoutName, KeySequence sequence) {
        this.fastLoad = fastLoad;
        setLayoutName(layoutName);

        setKeySequence(sequence);
        // Registering may first trigger the lazy load of all saved layouts; put then posts a
        // KeyMapEvent if a sequence is set.
        getLayoutPropertyMap().put(getPropertyKey().toLowerCase(), this);
    }

    public static void initializePropertiesMap(SettingsCollection inCollection){
        // Uses layoutPropertyMap directly, so it must run after the map exists, as
        // getLayoutPropertyMap ensures; a non-LayoutSettingsData element makes the cast throw.
        Enumeration<SettingsData>enumeration = inCollection.elements();
        while (enumeration.hasMoreElements()) {
            LayoutSettingsData layoutSD = (LayoutSettingsData) enumeration.nextElement();
             layoutSD.getProperties(true);

            LayoutProperties lProps = createSingleLayoutProperties(layoutSD);
            // Keyed by the lowercased property key; a later layout whose key lowercases to the
            // same text replaces the earlier one.
            layoutPropertyMap.put(lProps.getPropertyKey().toLowerCase(), lProps);

        }
    }

    /**
     * Return a LayoutProperties object populated with info from specified LayoutSettingsData
     */
    public static LayoutProperties createSingleLayoutProperties(LayoutSettingsData settingsData){
        return  new LayoutProperties(settingsData);
    }

    public static synchronized LayoutPropertyMap getLayoutPropertyMap() {
        return getLayoutPropertyMap(null);
    }

    public static synchronized LayoutPropertyMap getLayoutPropertyMap(SettingsCollection layoutCollection) {
        if (layoutPropertyMap == null) {
            layoutPropertyMap = new LayoutPropertyMap();

            // With no collection supplied, type 1 is read through ExtendedSettingsData's shared
            // data source.
            if (layoutCollection == null) {
                layoutCollection = ExtendedSettingsData.getSettingsCollection(1);
            }

            if (layoutCollection != null && layoutCollection.size() > 0) {
                initializePropertiesMap(layoutCollection);
            }
        } else if (layoutPropertyMap.isEmpty()) {
            // An existing but empty map is refilled from type 1 on every call and ignores any
            // supplied collection, so removing every layout leads to a reload on the next access.
            layoutCollection = ExtendedSettingsData.getSettingsCollection(1);

            if (layoutCollection != null && layoutCollection.size() > 0) {
                initializePropertiesMap(layoutCollection);
            }
        }

        return layoutPropertyMap;
    }

    public static boolean isLoadingLayoutState() {
        return isLoadingLayout;
    }

    public static void setLoadingLayoutState(boolean isLoadingLayout) {
        LayoutProperties.isLoadingLayout = isLoadingLayout;
    }

    public static void addNewLayout(LayoutProperties layoutProperties) {
        addNewLayout(layoutProperties, null);
    }

    public static void addNewLayout(LayoutProperties layoutProperties, SettingsCollection layoutCollection) {
        // The map's put lowercases the key, so callers need not.
        getLayoutPropertyMap(layoutCollection).put(layoutProperties.getPropertyKey(), layoutProperties);
    }

    public static LayoutProperties getLayoutProperties(String layoutName) {
        // layoutName must not be null; the map's get lowercases again, which changes nothing.
        String lName = layoutName.toLowerCase();
        return getLayoutPropertyMap().get(lName);
    }

    public static void removeLayout(String layoutName) {
        // The map's remove lowercases the name and posts a KeyMapEvent for a removed hotkey; an
        // unknown name is only logged.
        Object removeProperties = getLayoutPropertyMap().remove(layoutName);
        if (removeProperties == null) {
            StringOut.println("Error deleting layout " + layoutName + " from LayoutProperties");
        }
    }

    /**
     * Exists to handle the case when creating a new layout so we dont have to load it explicitly
     */
    public static LayoutProperties createEmptyLayoutProperties() {
        return new LayoutProperties();
    }

    public static Collection<LayoutProperties> getLayoutPropertyValues() {
        return getLayoutPropertyMap().values();
    }

    public void setLayoutName(String name) {
        // Example: " Work " gives display name "Work" and layoutName "work", while the property
        // key, and with it the registry key, receives the unprocessed name.
        layoutDisplayName = processLayoutName(name);
        layoutName = layoutDisplayName.toLowerCase();
        super.setPropertyKey(name);
    }

    public String getLayoutName() {
        return layoutName;
    }

    public String getDisplayLayoutName() {
        return layoutDisplayName;
    }

    public void setFastLoad(boolean fastLoad) {
        this.fastLoad = fastLoad;

    }

    public boolean getFastLoad() {
        return fastLoad;
    }

    private String processLayoutName(String input) {
        return (removeRestrictedCharacters(input)).trim();
    }

    private String removeRestrictedCharacters(String inputString) {
        StringBuilder outputBuffer = new StringBuilder();
        String tokenString = new String(restrictedCharacterList);
        // Each restricted character serves as a delimiter, so joining the tokens drops every
        // occurrence of it.
        StringTokenizer st = new StringTokenizer(inputString, tokenString);
        while (st.hasMoreTokens()) {
            outputBuffer.append(st.nextToken());
        }
        return outputBuffer.toString();
    }

    public void setSettingsData(LayoutSettingsData settingsData) {
        layoutSettingsData = settingsData;
    }

    public LayoutSettingsData getSettingsData() {
        return layoutSettingsData;
    }

    public void doHotKeyAction(KeyEvent e) {
        // While the loading flag is set, the request is dropped, not queued.
        if (!isLoadingLayoutState()) {
            StringOut.println("Loading layout from HotKey: " + getLayoutName());
            // Loaded under its saved name, which becomes the current layout that Save writes to.
            SettingsEvent settingsEvent = new SettingsEvent(this, getDisplayLayoutName(),
                    4, null);
            EventRegistry.postEvent("SettingsEvent", settingsEvent);
        }
    }


    public String getTypeDescription() {
        return PROPERTY_TYPE;
    }

    public int getSettingsDataType() {
        // Matches the type LayoutSettingsData passes to ExtendedSettingsData, so both address the
        // same collection.
        return 1;
    }

    public String getNodeClassString() {
        return NODE_CLASS_STRING;
    }

    public boolean saveProperties() {
        boolean success = false;
        // Reads the master user directly, so a data source set through
        // ExtendedSettingsData.setDataSource is not used here.
        DataSource userData = UserData.getMasterUser();
        SettingsCollection scLayouts = userData.getSettingsCollection(1);
        String layoutName = this.getPropertyKey();
        LayoutSettingsData lsd = (LayoutSettingsData) scLayouts.get(layoutName);
        if (lsd != null) {
            // Copies the hotkey and the fast-load flag onto the stored entry before saving it.
            lsd.updateProperties(this);
            userData.saveSetting(lsd);
            success = true;

        }
        // Re-registering runs even when no saved layout matched and false is returned; the map's
        // put reposts the hotkey binding.
        getLayoutPropertyMap().put(getPropertyKey(), this);

        return success;

    }

    /**
     * Case-insensitive registry: keys are lowercased going in and coming out. put overrides
     * HashMap.put, but containsKey, get and remove take a String and only overload the Object
     * versions, so calls through a Map-typed reference skip the lowercasing.
     */
    public static class LayoutPropertyMap extends HashMap<String, LayoutProperties> {

        public boolean containsKey(String key) {
            String lKey = key.toLowerCase();
            return super.containsKey(lKey);
        }

        public LayoutProperties get(String key) {
            String lKey = key.toLowerCase();
            return super.get(lKey);
        }

        public LayoutProperties put(String key, LayoutProperties layoutProperties) {
            String lKey = key.toLowerCase();
            KeySequence keySequence = layoutProperties.getKeySequence();
            if (keySequence != null) {
                // Posted before storing, and only when the layout has a hotkey.
                KeyMapEvent keyMapEvent = new KeyMapEvent(this, keySequence, layoutProperties);
                EventRegistry.postEvent("KeyMapEvent", keyMapEvent);
            }

            return super.put(lKey, layoutProperties);
        }

        public LayoutProperties remove(String key) {
            String lKey = key.toLowerCase();
            LayoutProperties layoutProperties = super.remove(lKey);
            if (layoutProperties != null) {

                KeySequence keySequence = layoutProperties.getKeySequence();
                if (keySequence != null) {
                    // Posted only when an entry was actually removed and had a hotkey; it carries
                    // an extra argument that put's event does not.
                    KeyMapEvent keyMapEvent = new KeyMapEvent(this, keySequence, layoutProperties, 1);
                    EventRegistry.postEvent("KeyMapEvent", keyMapEvent);
                }
            }
            return layoutProperties;
        }

    }
}
