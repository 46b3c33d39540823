package com.rentazo.fa.data;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The first notice date of a futures contract, as the refresh gives it: years after 1940 times
 * 1000 plus the day of the year.
 */
public class FirstNoticeDateAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    private final int julianDate;

    /**
     * A first notice date not received yet.
     */
    public FirstNoticeDateAD()
    {
        julianDate = 0;
    }

    public FirstNoticeDateAD(SymbolData inSymbolData, int inFieldID, int inJulianDate, int inTimeStamp)
    {
        super(inSymbolData, inFieldID);
        julianDate = inJulianDate;
        setTimeStamp(inTimeStamp);
        GregorianCalendar calendar = PromptDateAD.toCalendar(inJulianDate, TimeZone.getDefault());
        setValue(String.format("%1$tm/%1$td/%1$tY", calendar));
    }

    private TimeZone getExchangeTimeZone()
    {
        TimeZone timeZone = getParent() != null ? SymbolDataUtil.getSymbolExchangeTimeZone(getParent()) : null;
        return timeZone != null ? timeZone : TimeZone.getDefault();
    }

    /**
     * The start of the first notice day in the time zone of the contract's exchange; null while
     * the date has not come.
     */
    public GregorianCalendar getCalendarExchangeTimeZone()
    {
        return julianDate != 0 ? PromptDateAD.toCalendar(julianDate, getExchangeTimeZone()) : null;
    }

    /**
     * The close of the session on the first notice day, in the time zone of the exchange: the
     * first notice day at the time of day the contract's session closes; null without a date.
     */
    public GregorianCalendar getSessionFirstNoticeCalendar()
    {
        GregorianCalendar calendar = getCalendarExchangeTimeZone();
        SymbolData symbolData = getParent();
        if (calendar != null && symbolData != null)
        {
            GregorianCalendar close = new GregorianCalendar(calendar.getTimeZone());
            close.setTimeInMillis(symbolData.getEndOfMarketGMT());
            calendar.set(Calendar.HOUR_OF_DAY, close.get(Calendar.HOUR_OF_DAY));
            calendar.set(Calendar.MINUTE, close.get(Calendar.MINUTE));
            calendar.set(Calendar.SECOND, close.get(Calendar.SECOND));
        }
        return calendar;
    }
}
