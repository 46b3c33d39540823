package com.rentazo.fa.data;

import java.time.Instant;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The prompt date of an LME contract, as the refresh gives it: years after 1940 times 1000 plus
 * the day of the year (85032 is 1 February 2025). Shown like the expiry date, e.g. "1FEB25".
 */
public class PromptDateAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    private static final String[] MONTHS = { "JAN", "FEB", "MAR", "APR", "MAY", "JUN", "JUL", "AUG", "SEP", "OCT", "NOV", "DEC" };

    private final int julianDate;

    public PromptDateAD(SymbolData inSymbolData, int inFieldID, int inJulianDate, int inTimeStamp)
    {
        super(inSymbolData, inFieldID);
        julianDate = inJulianDate;
        setTimeStamp(inTimeStamp);
        GregorianCalendar calendar = toCalendar(inJulianDate, TimeZone.getTimeZone("UTC"));
        setValue(calendar.get(Calendar.DAY_OF_MONTH) + MONTHS[calendar.get(Calendar.MONTH)] + (calendar.get(Calendar.YEAR) % 100));
    }

    /**
     * The start of the day of a date given as years after 1940 times 1000 plus the day of the
     * year, in the time zone.
     */
    static GregorianCalendar toCalendar(int inJulianDate, TimeZone inTimeZone)
    {
        GregorianCalendar calendar = new GregorianCalendar(inTimeZone);
        calendar.clear();
        calendar.set(Calendar.YEAR, 1940 + inJulianDate / 1000);
        calendar.set(Calendar.DAY_OF_YEAR, inJulianDate % 1000);
        return calendar;
    }

    /**
     * The start of the prompt day (UTC).
     */
    public Instant getInstant()
    {
        return toCalendar(julianDate, TimeZone.getTimeZone("UTC")).toInstant();
    }
}
