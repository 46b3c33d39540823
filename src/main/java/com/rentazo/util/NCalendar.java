package com.rentazo.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The program's calendar: a GregorianCalendar with a constructor down to the millisecond and a
 * few date helpers.
 */
public class NCalendar extends GregorianCalendar {

    private static final long serialVersionUID = 1L;

    /** One day in milliseconds. */
    public static final long TWENTY_FOUR_HOURS = 24L * 60L * 60L * 1000L;

    /** The current time in the default time zone. */
    public NCalendar() {
        super();
    }

    /** The current time in the given time zone. */
    public NCalendar(TimeZone zone) {
        super(zone);
    }

    /** Midnight of the given day; month counts from 0. */
    public NCalendar(int year, int month, int dayOfMonth) {
        super(year, month, dayOfMonth);
    }

    /** The given moment; month counts from 0. */
    public NCalendar(int year, int month, int dayOfMonth, int hourOfDay, int minute, int second, int millis) {
        super(year, month, dayOfMonth, hourOfDay, minute, second);
        set(Calendar.MILLISECOND, millis);
    }

    /**
     * @return whether the time falls on today's date in the default time zone
     */
    public static boolean isToday(long timeMillis) {
        Calendar now = new GregorianCalendar();
        Calendar then = new GregorianCalendar();
        then.setTimeInMillis(timeMillis);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
