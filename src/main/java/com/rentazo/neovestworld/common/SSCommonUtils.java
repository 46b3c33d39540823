package com.rentazo.neovestworld.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Rules the client shares with the settings server.
 */
public class SSCommonUtils {

    /**
     * The settings types that are never copied to or through the settings server, from the system
     * property settingsServerForbiddenTypes (a comma-separated list); none by default.
     */
    private static final int[] FORBIDDEN_TYPES = parseTypes(System.getProperty("settingsServerForbiddenTypes", ""));

    /**
     * Encodes a name for a path segment of a settings server URL: spaces become %20, not +.
     */
    public static String encode(String inString) throws UnsupportedEncodingException {
        return URLEncoder.encode(inString, "UTF-8").replace("+", "%20");
    }

    private static int[] parseTypes(String list) {
        return java.util.Arrays.stream(list.split(","))
                .map(String::trim)
                .filter(type -> type.matches("-?\\d+"))
                .mapToInt(Integer::parseInt)
                .toArray();
    }

    public static boolean isForbidden(int settingsType) {
        for (int type : FORBIDDEN_TYPES) {
            if (type == settingsType) {
                return true;
            }
        }
        return false;
    }
}
