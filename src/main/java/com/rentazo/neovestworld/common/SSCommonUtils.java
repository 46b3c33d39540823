package com.rentazo.neovestworld.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Rules the client shares with the settings server.
 */
public class SSCommonUtils {

    /**
     * Encodes a name for a path segment of a settings server URL: spaces become %20, not +.
     */
    public static String encode(String inString) throws UnsupportedEncodingException {
        return URLEncoder.encode(inString, "UTF-8").replace("+", "%20");
    }

    /**
     * Whether a settings type is never copied to or through the settings server: none is.
     */
    public static boolean isForbidden(int settingsType) {
        return false;
    }
}
