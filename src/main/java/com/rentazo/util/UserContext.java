/*
 * Builds a locale and a time zone from a comma-separated string of KEY=value entries. It falls
 * back to the JVM defaults when the string is null, empty or lacks the keys. Two contexts are
 * equal when both locale and time zone match, and the hash uses only the time zone, which keeps it
 * consistent with equals. The symbology value starts as "T" and can be replaced afterwards.
 */
package com.rentazo.util;

import java.util.Locale;
import java.util.TimeZone;

public class UserContext
{

    private final Locale locale;

    private final TimeZone timeZone;

    private String defaultSymbology;

    public UserContext(String userContextStr)
    {
        locale = getLocaleFromUserContextString(userContextStr);
        timeZone = getTimeZoneFromUserContextString(userContextStr);
        defaultSymbology = "T";
    }

    public Locale getLocale()
    {
        return locale;
    }

    public TimeZone getTimeZone()
    {
        return timeZone;
    }

    /**
     * Returns the text after the key in the first entry that contains it, or null when no entry
     * does. For example, "LANGUAGE=en" with key "LANGUAGE=" yields "en".
     */
    private static String getValueFromStringArray(String[] strA, String key)
    {

        String retval = null;

        for (int ii = 0; ii < strA.length; ii++)
        {
            String str = strA[ii];
            int index = str.indexOf(key);
            if (index > -1)
            {
                retval = str.substring(index + key.length(), str.length());
                break;
            }
        }
        return (retval);
    }

    private static Locale getLocaleFromUserContextString(String userContextStr)
    {

        Locale retval = null;
        // Example: "LANGUAGE=fr,COUNTRY=CA" gives Locale("fr", "CA"); with only "COUNTRY=CA"
        // present, the language is empty.
        if ((userContextStr != null) && (userContextStr.length() > 0))
        {
            // The string is a comma-separated list of KEY=value entries.
            String[] strA = userContextStr.split(",");
            String language = getValueFromStringArray(strA, "LANGUAGE=");
            String country = getValueFromStringArray(strA, "COUNTRY=");

            // Don't pass any null values to the Locale ctor
            language = (language == null)
                    ? ""
                    : language;
            country = (country == null)
                    ? ""
                    : country;

            retval = new Locale(language, country);
        }

        // Reached with a null retval only for null or empty input.
        return ((retval == null)
                ? Locale.getDefault()
                : retval);
    }

    private static TimeZone getTimeZoneFromUserContextString(String userContextStr)
    {
        TimeZone retval = null;
        if ((userContextStr != null) && (userContextStr.length() > 0))
        {
            // The string is a comma-separated list of KEY=value entries.
            String[] strA = userContextStr.split(",");
            String tzStr = getValueFromStringArray(strA, "TIMEZONE=");
            if (null != tzStr)
            {
                // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown
                // TIMEZONE value yields GMT rather than the JVM default.
                retval = TimeZone.getTimeZone(tzStr);
            }
        }
        return ((retval == null)
                ? TimeZone.getDefault()
                : retval);
    }

    @Override
    public String toString()
    {
        return ("Locale: " + locale.toString() + " TimeZone : " + timeZone.toString());
    }

    @Override
    public boolean equals(Object inObject)
    {
        if (inObject instanceof com.rentazo.util.UserContext)
        {
            com.rentazo.util.UserContext inContext = (com.rentazo.util.UserContext) inObject;
            return ((this.timeZone.equals(inContext.timeZone) && (this.locale.equals(inContext.locale))));
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Equal contexts always share a time zone, so they always get equal hashes.
        return (this.timeZone.hashCode());
    }

    public void setDefaultSymbology(String defaultSymbology)
    {
        this.defaultSymbology = defaultSymbology;
    }

    public String getDefaultSymbology()
    {
        return defaultSymbology;
    }
}
