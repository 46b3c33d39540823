/*
 * Converts between Dates and strings in the pattern MM/dd/yyyy HH:mm:ss z, writing in GMT and
 * parsing with a default-zone formatter; each thread gets its own SimpleDateFormat because that
 * class keeps mutable state.
 */
package com.rentazo.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility methods for standard time zone conversions.
 * 
 */
public class GMTUtil
{
    public static final String DATE_TIME_FORMAT = "MM/dd/yyyy HH:mm:ss z";

    private static ThreadLocal<SimpleDateFormat> gmtFormatterPerThread = new ThreadLocal<SimpleDateFormat>() 
    {
        public SimpleDateFormat initialValue() 
        {
            // must instantiate each thread with a DateFormat.
            SimpleDateFormat df = new SimpleDateFormat(DATE_TIME_FORMAT);
            // Fixing GMT here means getGMTString writes the time and zone as GMT, whatever the JVM
            // default zone is.
            df.setTimeZone(TimeZone.getTimeZone("GMT"));
            return df;
        }
    };

    private static ThreadLocal<SimpleDateFormat> localFormatterPerThread = new ThreadLocal<SimpleDateFormat>() 
    {
        public SimpleDateFormat initialValue() 
        {
            // must instantiate each thread with a local DateFormat.
            return new SimpleDateFormat(DATE_TIME_FORMAT);
        }
    };

    public static Date getDateFromGMTString(String dateString)
    {
        try
        {
            // Because the pattern ends with z, the zone text in the input decides the instant.
            return localFormatterPerThread.get().parse(dateString);
        } catch (ParseException e)
        {
            e.printStackTrace();
            // Any string that does not match the pattern yields null.
            return null;
        }
    }

    public static String getGMTString(Date date)
    {
        return gmtFormatterPerThread.get().format(date);
    }

}
