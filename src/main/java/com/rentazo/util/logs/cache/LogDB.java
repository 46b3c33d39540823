package com.rentazo.util.logs.cache;

import com.rentazo.util.HomeDirectoryUtil;

import java.io.File;

/**
 * The settings of the metric log cache database (logDB): its tables, its properties file, the H2
 * connection parameters on disk and in memory, and its folder.
 */
public final class LogDB {
    public static final String DB_NAME = "logDB";
    private static final String PROPERTIES_FILE = "log.properties";

    private static final boolean IS_ENCRYPTED = false;
    private static final String PARAMETERS = ";AUTO_SERVER=true;AUTO_RECONNECT=TRUE;COMPRESS=true";
    /** Keeps the in-memory database while the program runs, not only while a connection is open. */
    private static final String IN_MEMORY_PARAMETERS = ";DB_CLOSE_DELAY=-1";
    private static final File DB_LOCATION = HomeDirectoryUtil.findCacheDirectory();

    public static final String LOG_DETAILS = "LOG_DETAILS";
    public static final String LOG_FILE_NAME = "LOG_FILE_NAME";

    private static final String[] logDbTableList = new String[] { LOG_DETAILS, LOG_FILE_NAME };

    private LogDB() {
        throw new IllegalStateException("Utility class");
    }

    public static String getPropertiesFile() {
        return PROPERTIES_FILE;
    }

    public static String[] getTableList() {
        return logDbTableList;
    }

    public static Boolean isEncrypted() {
        return IS_ENCRYPTED;
    }

    public static String getParameters() {
        return PARAMETERS;
    }

    public static String getInMemoryParameters() {
        return IN_MEMORY_PARAMETERS;
    }

    public static File getDbLocal() {
        return DB_LOCATION;
    }
}
