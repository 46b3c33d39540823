package com.rentazo.settingsdata.api;

/**
 * The settings switches that come from VM options (system properties): whether settings are kept
 * on the settings server and reached directly or through the market data connection (the SS
 * bridge), which settings server, and how the local cache is treated at startup. The settings
 * server defaults to this machine.
 */
public class SettingsDataVMOptions {

    public static final String DFLT_SETTINGS_SERVER_IP = "localhost";
    public static final int DFLT_SETTINGS_SERVER_PORT = 8080;

    /** Percent of cached settings older than the server's at which all are reloaded from it. */
    public static final int CACHE_MAJORITY_TO_REPLACE = Integer.getInteger("cacheMajorityToReplace", 50);

    /** Deletes the user's settings on the server and in the cache at the first load. */
    public static final boolean CLEAR_SETTINGS_CACHE_AT_STARTUP = Boolean.getBoolean("clearSettingsCacheAtStartup");

    /** Deletes only the local cache at the first load. */
    public static boolean clearCacheOnly = Boolean.getBoolean("clearCacheOnly");

    private static volatile String settingsServerIP = System.getProperty("settingsServerIP", DFLT_SETTINGS_SERVER_IP);
    private static volatile int settingsServerPort = Integer.getInteger("settingsServerPort", DFLT_SETTINGS_SERVER_PORT);

    public static boolean getUseSettingsServer() {
        return Boolean.getBoolean("useSettingsServer");
    }

    public static boolean getUseSSBridge() {
        return Boolean.getBoolean("useSSBridge");
    }

    public static String getSettingsServerIP() {
        return settingsServerIP;
    }

    public static int getSettingsServerPort() {
        return settingsServerPort;
    }

    /**
     * Points at the settings server the server itself named; a null or empty address keeps the
     * current one.
     */
    public static void setSettingsServerInfo(String ip, int port) {
        if (ip != null && !ip.isEmpty()) {
            settingsServerIP = ip;
        }
        if (port > 0) {
            settingsServerPort = port;
        }
    }

    public static String getCurrentIPAndPortString() {
        return settingsServerIP + ":" + settingsServerPort;
    }

    /** Whether the settings admin views drop their data when another tab is chosen. */
    public static boolean getSSADMIN_CLEAR_DATA_ON_TAB_CHANGE() {
        return Boolean.getBoolean("SSADMIN_CLEAR_DATA_ON_TAB_CHANGE");
    }
}
