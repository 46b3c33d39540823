package com.rentazo.fa.data.oc;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

/**
 * Keeps the greek calculation settings: those of single options, those of chains (by underlier)
 * and the default for all options. The most specific settings of an option win. They are saved in
 * the master user's settings ("OC_GREEK_OPTIONS"), and each change is posted as an
 * "OCGreekOptionsChanged" event so the chains recalculate.
 */
public final class OCGreekOptionManager {
    public static final String CHANGED_EVENT = "OCGreekOptionsChanged";
    private static final int SETTINGS_TYPE = 0;
    private static final String SETTINGS_NAME = "OC_GREEK_OPTIONS";

    private static final OCGreekOptionManager MASTER = new OCGreekOptionManager();

    private OCGreekOptions defaultOptions = new OCGreekOptions();
    private final Map<String, OCGreekOptions> optionSettings = new LinkedHashMap<String, OCGreekOptions>();
    private final Map<String, OCGreekOptions> chainSettings = new LinkedHashMap<String, OCGreekOptions>();
    private boolean loaded;

    private OCGreekOptionManager() {
    }

    public static OCGreekOptionManager getMasterManager() {
        return MASTER;
    }

    /**
     * @param callString the call option's subscribe string, or null
     * @param putString the put option's subscribe string, or null
     * @param underlierString the underlier's subscribe string, or null
     * @return a copy of the settings of the call, else the put, else the underlier's chain, else
     *         the default
     */
    public synchronized OCGreekOptions findGreekOptions(String callString, String putString, String underlierString) {
        load();
        OCGreekOptions found = null;
        if (callString != null) {
            found = optionSettings.get(key(callString));
        }
        if (found == null && putString != null) {
            found = optionSettings.get(key(putString));
        }
        if (found == null && underlierString != null) {
            found = chainSettings.get(key(underlierString));
        }
        return (found != null ? found : defaultOptions).clone();
    }

    /**
     * Stores the settings where their apply-to type says (an option, a chain, or all options), saves
     * them and tells the chains.
     */
    public void addGreekOptionAndSave(OCGreekOptions options) {
        if (options == null) {
            return;
        }
        synchronized (this) {
            load();
            OCGreekOptions copy = options.clone();
            switch (options.getApplyToType()) {
                case OCGreekOptions.APPLY_TO_OPTION:
                    String option = options.getOptionSymbolString();
                    if (option != null && !option.isEmpty()) {
                        optionSettings.put(key(option), copy);
                    }
                    break;
                case OCGreekOptions.APPLY_TO_CHAIN:
                    String underlier = options.getUnderlierSymbolString();
                    if (underlier != null && !underlier.isEmpty()) {
                        chainSettings.put(key(underlier), copy);
                    }
                    break;
                case OCGreekOptions.APPLY_TO_ALL_CLEAR:
                    optionSettings.clear();
                    chainSettings.clear();
                    defaultOptions = copy;
                    break;
                default:
                    defaultOptions = copy;
                    break;
            }
            save();
        }
        EventRegistry.postEvent(CHANGED_EVENT, new EventObject(this));
    }

    private static String key(String symbol) {
        return symbol.trim().toUpperCase();
    }

    private SettingsData getSettings(boolean create) {
        DataSource user = UserData.getMasterUser();
        SettingsCollection collection = user == null ? null : user.getSettingsCollection(SETTINGS_TYPE);
        if (collection == null) {
            return null;
        }
        SettingsData settings = collection.get(SETTINGS_NAME);
        if (settings == null && create) {
            settings = SettingsData.createSettings(SETTINGS_TYPE, SETTINGS_NAME, true);
            settings.setUserData(user);
            collection.add(settings);
        } else if (settings != null && settings.getUserData() == null) {
            settings.setUserData(user);
        }
        return settings;
    }

    /** Reads the saved settings once. */
    private void load() {
        if (loaded) {
            return;
        }
        SettingsData settings = getSettings(false);
        if (settings == null) {
            return;
        }
        loaded = true;
        String defaults = settings.get("default", null);
        if (defaults != null) {
            defaultOptions = OCGreekOptions.fromSettingsString(defaults);
        }
        readMap(settings, "option", optionSettings);
        readMap(settings, "chain", chainSettings);
    }

    private static void readMap(SettingsData settings, String prefix, Map<String, OCGreekOptions> map) {
        int count = settings.getInt(prefix + ".count", 0);
        for (int i = 0; i < count; i++) {
            String symbol = settings.get(prefix + "." + i + ".symbol", null);
            String value = settings.get(prefix + "." + i + ".settings", null);
            if (symbol != null && value != null) {
                map.put(key(symbol), OCGreekOptions.fromSettingsString(value));
            }
        }
    }

    private void save() {
        SettingsData settings = getSettings(true);
        if (settings == null) {
            return;
        }
        loaded = true;
        settings.put("default", defaultOptions.toSettingsString());
        writeMap(settings, "option", optionSettings);
        writeMap(settings, "chain", chainSettings);
        if (settings.getUserData() != null) {
            settings.getUserData().saveSetting(settings);
        }
    }

    private static void writeMap(SettingsData settings, String prefix, Map<String, OCGreekOptions> map) {
        settings.putInt(prefix + ".count", map.size());
        int i = 0;
        for (Map.Entry<String, OCGreekOptions> entry : map.entrySet()) {
            settings.put(prefix + "." + i + ".symbol", entry.getKey());
            settings.put(prefix + "." + i + ".settings", entry.getValue().toSettingsString());
            i++;
        }
    }
}
