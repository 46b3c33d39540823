/*
 * Stand-in for com.bloomberglp.blpapi.Datetime (the client library of a market data server that
 * cannot be had here), written for this project from its callers. The whole package answers
 * from a local data file: see Session.
 */
package com.bloomberglp.blpapi;

import java.time.Instant;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A point in time, kept in UTC.
 */
public final class Datetime
{
    private final long millis;

    public Datetime(Calendar calendar)
    {
        this.millis = calendar.getTimeInMillis();
    }

    Datetime(Instant instant)
    {
        this.millis = instant.toEpochMilli();
    }

    /** A new UTC calendar set to this time. */
    public Calendar calendar()
    {
        Calendar calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    long millis()
    {
        return millis;
    }

    /** ISO-8601 in UTC, such as 2024-05-01T13:30:00Z. */
    @Override
    public String toString()
    {
        return Instant.ofEpochMilli(millis).toString();
    }
}
