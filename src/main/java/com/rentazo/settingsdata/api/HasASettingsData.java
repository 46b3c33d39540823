package com.rentazo.settingsdata.api;

import com.rentazo.fa.data.SettingsData;

/**
 * Something that holds one settings record, as listed in the settings data windows.
 */
public interface HasASettingsData {

    SettingsData getSettingsData();

    /**
     * @return the name the record is sorted by in lists
     */
    String getSettingSortName();
}
