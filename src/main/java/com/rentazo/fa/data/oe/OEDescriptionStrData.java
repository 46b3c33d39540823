package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.SettingsCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;

import java.util.ArrayList;
import java.util.List;

/**
 * The descriptions the user picks from for allocation and bunching, kept in the user's settings
 * (ABDescriptions: NumDescriptions, then Description0 to Description(NumDescriptions-1)) and held
 * until the settings are read again.
 */
public final class OEDescriptionStrData {

    private static final String DESCRIPTIONS_PREF_LID = "ABDescriptions";
    private static final String NUM_DESCRIPTIONS_LID = "NumDescriptions";
    private static final String DESCRIPTION_LID = "Description";

    private static String[] descriptions = null;

    private OEDescriptionStrData() {
    }

    /** @return the descriptions, blank ones left out */
    public static synchronized String[] getABdescriptions() {
        if (descriptions == null) {
            descriptions = loadDescriptions();
        }
        return descriptions.clone();
    }

    /** replaces the descriptions saved with these */
    public static synchronized void saveABdescriptions(String[] newDescriptions) {
        SettingsData settingsData = new SettingsData(0, DESCRIPTIONS_PREF_LID, true);
        settingsData.putInt(NUM_DESCRIPTIONS_LID, newDescriptions.length);
        for (int i = 0; i < newDescriptions.length; i++) {
            settingsData.put(DESCRIPTION_LID + i, newDescriptions[i]);
        }
        DataSource userData = UserData.getMasterUser();
        if (userData != null) {
            userData.saveSetting(settingsData);
        }
        descriptions = null;
    }

    /** forgets the descriptions held, so they are read from the settings again */
    public static synchronized void resetDescriptionStrings() {
        descriptions = null;
    }

    private static String[] loadDescriptions() {
        List<String> list = new ArrayList<String>();
        DataSource userData = UserData.getMasterUser();
        if (userData != null) {
            SettingsCollection settingsCollection = userData.getSettingsCollection(0);
            SettingsData settingsData = settingsCollection == null ? null : settingsCollection.get(DESCRIPTIONS_PREF_LID);
            if (settingsData != null) {
                int count = settingsData.getInt(NUM_DESCRIPTIONS_LID, 0);
                for (int i = 0; i < count; i++) {
                    String description = settingsData.get(DESCRIPTION_LID + i);
                    if (description != null && !description.trim().isEmpty()) {
                        list.add(description.trim());
                    }
                }
            }
        }
        return list.toArray(new String[0]);
    }
}
