package com.rentazo.log.cache;

import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.Util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * The options of the metric log cache: where its files go, whether it is kept in memory, which
 * log types it keeps and sends, and how often it sends. The types and the send interval come from
 * the user's settings (MetricLoggingType, MetricLoggingTime; see LogCacheManagerUtil.setLogOptions).
 */
public final class MetricLogOptions {

    /** Whether the cache is kept in memory. */
    public static final boolean IS_IN_MEMORY = true;
    /** Non-zero when the metric log cache is in use. */
    public static final int IS_CACHE_LOGGING = 1;
    /** Rows written to one CSV file before the next file is started. */
    public static final int CSV_ROW_LIMIT = 10000;
    /** The folder the CSV files are written to, with a trailing separator. */
    public static final String FILE_DIRECTORY = HomeDirectoryUtil.findLogDirectory().getAbsolutePath() + File.separator;
    public static final String VERSION = Util.getDebugVersionString();
    /** When this run started, for file names. */
    public static final String FILE_DATE_STR = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    /** Logs older than this are removed from the cache. */
    public static int deleteAgeInDays = 7;

    /** The types kept when the settings name none. */
    private static final List<String> DEFAULT_TYPES = Collections.unmodifiableList(Arrays.asList(
            "EXCEPTION", "ERROR", "WARNING", "LOGIN", "STATISTICS", "SYSTEM_INFORMATION", "QA"));
    /** The settings value that keeps every type. */
    private static final String ALL_TYPES = "ALL";
    private static final int DEFAULT_SEND_MINUTES = 30;

    private static volatile List<String> logTypes = DEFAULT_TYPES;
    private static volatile boolean isAllTypes = false;
    private static volatile int sendMinutes = DEFAULT_SEND_MINUTES;

    private MetricLogOptions() {
    }

    public static String getAutoFileSentMsg() {
        return "Auto File Send:";
    }

    /**
     * @param typesStr comma separated type names, "ALL" for every type, or null for the defaults
     */
    public static void setLogTypes(String typesStr) {
        if (typesStr == null || typesStr.trim().isEmpty()) {
            logTypes = DEFAULT_TYPES;
            isAllTypes = false;
        } else if (ALL_TYPES.equalsIgnoreCase(typesStr.trim())) {
            logTypes = new ArrayList<>(LogType.getLogTypes());
            isAllTypes = true;
        } else {
            List<String> types = new ArrayList<>();
            for (String type : typesStr.split(",")) {
                if (!type.trim().isEmpty()) {
                    types.add(type.trim().toUpperCase());
                }
            }
            logTypes = types.isEmpty() ? DEFAULT_TYPES : Collections.unmodifiableList(types);
            isAllTypes = false;
        }
    }

    public static boolean getIsAllTypes() {
        return isAllTypes;
    }

    public static List<String> getLogTypesStrList() {
        return logTypes;
    }

    /**
     * @return the types as SQL text literals for an IN list, for example "'ERROR', 'QA'"
     */
    public static String getLogTypes() {
        StringBuilder builder = new StringBuilder();
        for (String type : logTypes) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append('\'').append(type.replace("'", "''")).append('\'');
        }
        return builder.toString();
    }

    /**
     * @param minutes minutes between automatic sends; 0 or less gives the default of 30
     */
    public static void setSendTime(int minutes) {
        sendMinutes = (minutes > 0) ? minutes : DEFAULT_SEND_MINUTES;
    }

    /**
     * @return the time between automatic sends, in milliseconds
     */
    public static int getLogSendTime() {
        return sendMinutes * 60 * 1000;
    }
}
