/*
 * Holds fixed settings for the settings database: its name, properties file, encryption flag,
 * connection parameter string, cache directory location, single SETTINGS table and that table's
 * indexes. Every value is static and set when the class loads. Only getParameters makes a choice,
 * based on a system property read once.
 */
package com.rentazo.settingsdata.cache;

import com.google.common.collect.ImmutableMap;
import com.rentazo.util.HomeDirectoryUtil;

import java.io.File;

public class SettingsDB {
    public static final String DB_NAME = "settingsDB";
    private static final String PROPERTIES_FILE = "settings.properties";

    private static final boolean IS_ENCRYPTED = true;
    /**
     * Boolean.getBoolean is true only when the system property LockedCacheTest equals "true",
     * ignoring case. It is read once at class load, so setting the property later has no effect.
     */
    public static final boolean TEST_LOCKED_DATABASE = Boolean.getBoolean("LockedCacheTest");
    private static final String PARAMETERS = ";AUTO_SERVER=true;AUTO_RECONNECT=TRUE;COMPRESS=true";
    private static final String PARAMETERS2 = ";AUTO_SERVER=false;AUTO_RECONNECT=TRUE;COMPRESS=true";
    private static final File DB_LOCATION = HomeDirectoryUtil.findCacheDirectory();

    public static final String SETTINGS = "SETTINGS";

    private static final String[] settingDbTableList = new String[] { SETTINGS };

    private static final ImmutableMap<String, String[]> INDEXES = ImmutableMap.<String, String[]> builder()
            .put(SETTINGS, SettingsTableUtil.getIndexList()).build();

    private SettingsDB() {
        // Throwing here blocks instances even through reflection.
        throw new IllegalStateException("Utility class");
    }

    public static String getPropertiesFile() {
        return PROPERTIES_FILE;
    }

    public static String[] getIndexList(String tableName) {
        // Returns null for any table other than SETTINGS, because ImmutableMap.get returns null
        // for a missing key.
        return INDEXES.get(tableName);
    }

    public static String[] getTableList() {
        return settingDbTableList;
    }

    public static Boolean isEncrypted() {
        return IS_ENCRYPTED;
    }

    public static String getDBName() {
        return DB_NAME;
    }

    public static String getParameters() {
        // The two strings differ only in AUTO_SERVER, which is false when the locked-database test
        // flag is set.
        return TEST_LOCKED_DATABASE ? PARAMETERS2 : PARAMETERS;
    }

    public static File getDbLocal() {
        return DB_LOCATION;
    }

}
