package com.rentazo.fa.data;

import java.util.Date;

/**
 * A date of the history server, which counts time in seconds since 1940.
 */
public class RsiDate extends PCDate
{
    private static final long serialVersionUID = 1L;

    public RsiDate()
    {
        super();
    }

    public RsiDate(Date inDate)
    {
        super(inDate);
    }

    public RsiDate(long inMillis)
    {
        super(new Date(inMillis));
    }

    /**
     * Seconds since 1940 as seconds since 1970.
     */
    public static int convert1940SecondsTo1970(int inSecondsSince1940)
    {
        return inSecondsSince1940 - ADJ_TIME_TO_1940;
    }
}
