/*
 * Wraps GregorianCalendar so a date can be built from, or read back as, whole seconds since 1970,
 * or as those seconds shifted by ADJ_TIME_TO_1940.
 */
package com.rentazo.fa.data;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * PCDate is a Calendar-based object appropriate as the value field
 * of NTimeAD's.
 */
public class PCDate extends GregorianCalendar implements NDate {

    // seconds between 1940-01-01 and 1970-01-01
    public static final int ADJ_TIME_TO_1940 = 946771200;

    public PCDate() {
        super();
    }

    public PCDate(Date inDate) {
        super.setTime(inDate);
    }

    /**
     * Widening to long before multiplying by 1000 keeps large second counts from overflowing int.
     */
    public PCDate(int inSeconds) {
        long secondsSince1970 = inSeconds;
        long milliseconds = (secondsSince1970 * 1000);
        final Date date = new Date(milliseconds);
        super.setTime(date);
    }

    public int getSecondsSince1940() {
        final Date date = getTime();
        long seconds = date.getTime();
        // Milliseconds are truncated toward zero before the constant is added; for example, 1000
        // ms gives 1 plus ADJ_TIME_TO_1940.
        seconds /= 1000;
        seconds += ADJ_TIME_TO_1940;

        return (int) seconds;
    }

    public int getSecondsSince1970() {
        final Date date = getTime();
        long seconds = date.getTime();
        seconds /= 1000;

        return (int) seconds;
    }
}
