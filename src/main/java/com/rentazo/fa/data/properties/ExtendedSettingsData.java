/*
 * Base for typed settings entries that keep a hotkey among their properties. The static side
 * reaches settings collections through one shared DataSource, which is bound lazily to the master
 * user unless setDataSource supplied one, and looks up entries by name and type. Each instance
 * records its type under ESD_TYPE_KEY when constructed. It stores its key sequence as text under
 * the settings name plus ESD_HOTKEY_KEY, which getKeySequence and getKeyStroke parse back through
 * KeySequence.
 */
package com.rentazo.fa.data.properties;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

import java.util.Properties;

import javax.swing.KeyStroke;

/**
 *
 * The ExtendedSettingsData class exists to provide default implementations of
 * common methods needed for layouts or theme.  It extends SettingsData.
 *
 */

public abstract class ExtendedSettingsData extends SettingsData {
    /**
     * Returned by getESDType when the properties are null or carry no type entry.
     */
    private static final int UNKNOWN_TYPE = -1;
    public static final String ESD_HOTKEY_KEY = "HotKey";

    private static final String ESD_TYPE_KEY = "ESD_TYPE_KEY";
    /**
     * Shared by every subclass; stays null until getDataSource or setDataSource fills it.
     */
    private static DataSource dataSource = null;


    public static synchronized SettingsCollection getSettingsCollection(int type) {
        DataSource dataSource = getDataSource();
        return dataSource.getSettingsCollection(type);
    }

    /**
     *
     * Returns the type stored in the specified properties under
     * ESD_TYPE_KEY.
     *
     * If no type is set, returns UNKNOWN_TYPE = -1;
     *
     * @param properties
     * @return int
     */
    public static int getESDType(Properties properties) {
        int retType = UNKNOWN_TYPE;

        if (properties != null) {

            // If the entry exists but is not an Integer, this cast throws ClassCastException.
            Integer esdTypeInteger = (Integer) properties.get(ESD_TYPE_KEY);
            if (esdTypeInteger != null) {
                retType = esdTypeInteger.intValue();
            }
        }
        return retType;
    }

    public static DataSource getDataSource() {
        // Bound to the master user on first use; a later setDataSource call replaces it for all
        // callers.
        if (dataSource == null) {

            dataSource = UserData.getMasterUser();
        }
        return dataSource;
    }

    public static void setDataSource(DataSource newDataSource) {
        dataSource = newDataSource;
    }


    protected ExtendedSettingsData(String name, int type, boolean createProperties) {
        super(type, name, createProperties);
        // Recording the type in the properties lets getESDType recover it from a bare Properties
        // object.
        putInt(ESD_TYPE_KEY, type);
    }

    protected ExtendedSettingsData(String name, int type) {
        super(type, name, true);
        putInt(ESD_TYPE_KEY, type);
    }


    public void setKeySequence(KeySequence ks) {
    	if ( ks == null ) {
    		// A single space marks "no hotkey" instead of removing the entry: getKeySequence sees
    		// non-empty text, but createKeySequence trims it to empty and returns null.
    		put(getSettingsName() + ESD_HOTKEY_KEY, " " );
    	} else {
    		String keySequenceString = ks.toString();
            // For a settings name "home" the entry is "homeHotKey", holding text such as "Ctrl+A"
            // from KeySequence.toString.
            put(getSettingsName() + ESD_HOTKEY_KEY, keySequenceString);
    	}

    }

    public KeyStroke getKeyStroke() {
        String hotKeyString = get(getSettingsName() + ESD_HOTKEY_KEY);
        return getKeyStroke(hotKeyString);
    }

    public static KeyStroke getKeyStroke(String hotKeyString) {
        KeyStroke keyStroke = null;
        // Null or empty text yields null without any parsing.
        if (hotKeyString != null && hotKeyString.length() > 0) {
            keyStroke = KeySequence.getKeyStroke(hotKeyString);
        }
        return keyStroke;
    }

    public KeySequence getKeySequence() {
        KeySequence keySequence = null;
        String hotKeyString = get(getSettingsName() + ESD_HOTKEY_KEY);
        if (hotKeyString != null && hotKeyString.length() > 0) {
            keySequence = KeySequence.createKeySequence(hotKeyString);
        }
        return keySequence;
    }


    public static ExtendedSettingsData getSettingsDataForName(String settingsName, int type) {
        ExtendedSettingsData retValue = null;

        SettingsCollection sc = getDataSource().getSettingsCollection(type);
        // A name not in the collection yields null; an entry of another SettingsData subclass
        // makes the cast throw ClassCastException.
        retValue = (ExtendedSettingsData) sc.get(settingsName);

        return retValue;
    }

    public void updateProperties(ExtendedProperties extProps) {
        Properties props = getProperties();
        if (props == null) {
            String s = "--->Error saving properties for " + extProps.getPropertyKey() + " Properties is null. <---";
        }

        // Only the key sequence is copied here; LayoutSettingsData's overload copies its fast-load
        // flag after calling this.
        setKeySequence(extProps.getKeySequence());

    }


}
