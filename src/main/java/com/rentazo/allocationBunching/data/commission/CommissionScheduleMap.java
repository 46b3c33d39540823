/*
 * Keeps a single shared, name-sorted map of commission schedules that is filled from and written
 * back to the master user's settings. Reading happens inside getInstance. Each setting gives a
 * trimmed name, taken from the stored "Name" value or else the setting's own name, and a rule map
 * decoded from Base64 text holding a Java-serialized HashMap of exchange to rule lists. A setting
 * that fails to decode is logged and skipped. saveToSettings first deletes the settings that no
 * longer match a key, then writes one setting per schedule, using the same encoding as writeRules.
 */
package com.rentazo.allocationBunching.data.commission;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.util.StringOut;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The user's commission schedules by name, sorted by name. They are kept in the master user's
 * settings collection 17, one setting per schedule: its "Name" and its rules, serialized, under
 * "Rules". The settings are read on first use and written back by saveToSettings.
 */
public class CommissionScheduleMap extends TreeMap<String, CommissionSchedule>
{
    private static final long serialVersionUID = -2315871539125016264L;
    private static final int SETTINGS_TYPE = 17;
    private static final String NAME_KEY = "Name";
    private static final String RULES_KEY = "Rules";

    /**
     * Created lazily inside getInstance, which holds the class lock while it creates and loads.
     */
    private static CommissionScheduleMap instance;

    /**
     * Stays false while the master user or its collection is missing, so each getInstance call
     * tries to load again; saveToSettings also sets it.
     */
    private boolean loaded = false;

    private CommissionScheduleMap()
    {
    }

    /**
     * The settings are read on the first call that finds the master user's collection; until then
     * the map stays empty.
     */
    public static synchronized CommissionScheduleMap getInstance()
    {
        if (instance == null) {
            instance = new CommissionScheduleMap();
        }
        if (!instance.loaded) {
            instance.loadFromSettings();
        }
        return instance;
    }

    public String[] getScheduleNames()
    {
        return keySet().toArray(new String[0]);
    }

    private void loadFromSettings()
    {
        DataSource userData = UserData.getMasterUser();
        // Both a missing master user and a missing collection return early, before loaded is set.
        SettingsCollection collection = (userData != null) ? userData.getSettingsCollection(SETTINGS_TYPE) : null;
        if (collection == null) {
            return;
        }
        loaded = true;
        for (SettingsData settings : collection.getSettingsList()) {
            String name = settings.get(NAME_KEY);
            if (name == null) {
                name = settings.getName();
            }
            if (name == null) {
                continue;
            }
            // Names are trimmed, so two settings that trim to the same name share one key, and the
            // later one in the list replaces the earlier one.
            name = name.trim();
            try {
                // A missing or empty "Rules" value gives a schedule with an empty rule map.
                put(name, new CommissionSchedule(name, readRules(settings.get(RULES_KEY))));
            }
            catch (IOException | ClassNotFoundException | ClassCastException | IllegalArgumentException e) {
                // Bad Base64 text raises IllegalArgumentException, and a stored object that is not
                // a map raises ClassCastException; in each case only this schedule is left out and
                // the loop goes on.
                StringOut.println("CommissionScheduleMap: cannot read the rules of commission schedule " + name);
                StringOut.printException(e);
            }
        }
    }

    /**
     * Saves every schedule of the map and deletes the stored schedules it no longer holds.
     */
    public void saveToSettings()
    {
        DataSource userData = UserData.getMasterUser();
        if (userData == null) {
            return;
        }
        SettingsCollection collection = userData.getSettingsCollection(SETTINGS_TYPE);
        if (collection != null) {
            // The loop walks a copy, so deleteSetting never changes the list being iterated.
            for (SettingsData settings : new ArrayList<SettingsData>(collection.getSettingsList())) {
                // The match uses the setting's own name, not its stored "Name" value.
                if (!containsKey(settings.getName())) {
                    userData.deleteSetting(settings);
                }
            }
        }
        for (CommissionSchedule schedule : values()) {
            try {
                SettingsData settings = new SettingsData(SETTINGS_TYPE, schedule.getId(), true);
                settings.put(NAME_KEY, schedule.getId());
                settings.put(RULES_KEY, writeRules(schedule.getRuleMap()));
                // An IOException while encoding skips only that schedule; the others are still
                // saved.
                userData.saveSetting(settings);
            }
            catch (IOException e) {
                StringOut.println("CommissionScheduleMap: cannot save commission schedule " + schedule.getId());
                StringOut.printException(e);
            }
        }
        // Marking the map as loaded stops a later getInstance from reading the settings again and
        // putting stored schedules back over the map's entries.
        loaded = true;
    }

    private static String writeRules(Map<String, List<CommissionRule>> ruleMap) throws IOException
    {
        // Each list is copied into an ArrayList inside a HashMap, so what gets serialized is the
        // same concrete map and list types whatever List implementation the schedule holds; a null
        // rule map is written as an empty map.
        HashMap<String, ArrayList<CommissionRule>> serializableMap = new HashMap<String, ArrayList<CommissionRule>>();
        if (ruleMap != null) {
            for (Map.Entry<String, List<CommissionRule>> entry : ruleMap.entrySet()) {
                serializableMap.put(entry.getKey(), new ArrayList<CommissionRule>(entry.getValue()));
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(serializableMap);
        }
        // Base64 turns the serialized bytes into text that fits in a string setting.
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }

    @SuppressWarnings("unchecked")
    private static Map<String, List<CommissionRule>> readRules(String rules) throws IOException, ClassNotFoundException
    {
        Map<String, List<CommissionRule>> ruleMap = new HashMap<String, List<CommissionRule>>();
        if (rules != null && rules.length() > 0) {
            byte[] bytes = Base64.getDecoder().decode(rules);
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
                // The decoded entries go into a new HashMap, so callers always get a modifiable
                // map.
                ruleMap.putAll((Map<String, List<CommissionRule>>) in.readObject());
            }
        }
        return ruleMap;
    }
}
