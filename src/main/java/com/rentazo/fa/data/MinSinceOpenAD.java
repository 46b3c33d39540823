package com.rentazo.fa.data;

import com.rentazo.util.MarketHours;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Minutes since the market of the parent symbol opened today, and the market-hours questions
 * that go with it. The session is the open and close time of the symbol (attributes 209 and 210,
 * seconds since 1970, of which the time of day is used), or the regular US equity session when the
 * symbol has none.
 */
public class MinSinceOpenAD extends LongAD
{
    private static final long serialVersionUID = 1L;

    private static final long MILLIS_PER_DAY = 86400000L;
    private static final long MILLIS_PER_MINUTE = 60000L;

    public MinSinceOpenAD()
    {
    }

    public MinSinceOpenAD(int inID)
    {
        super(inID);
    }

    public MinSinceOpenAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * Today's close of the symbol's market.
     */
    public static long getEndMarketMillis(SymbolData inSymbolData)
    {
        SymbolAttributeData sad = inSymbolData.getAttribute(3855);
        if (sad instanceof MinSinceOpenAD)
        {
            return ((MinSinceOpenAD) sad).getEndOfMarketGMT();
        }
        return inSymbolData.getEndOfMarketGMT();
    }

    /**
     * The open and close of the session on the day of the given time: the symbol's session times
     * of day put on that (GMT) day, the close moved to the next day when the session runs over
     * midnight.
     */
    private long[] getSession(long inMillis)
    {
        SymbolData symbolData = getParent();
        SymbolAttributeData openAD = symbolData != null ? symbolData.getAttribute(209) : null;
        SymbolAttributeData closeAD = symbolData != null ? symbolData.getAttribute(210) : null;
        if (openAD instanceof LongAD && closeAD instanceof LongAD)
        {
            long dayStart = inMillis - Math.floorMod(inMillis, MILLIS_PER_DAY);
            long open = dayStart + Math.floorMod(((LongAD) openAD).getLongValue() * 1000L, MILLIS_PER_DAY);
            long close = dayStart + Math.floorMod(((LongAD) closeAD).getLongValue() * 1000L, MILLIS_PER_DAY);
            if (close <= open)
            {
                close += MILLIS_PER_DAY;
            }
            return new long[] { open, close };
        }
        GregorianCalendar day = new GregorianCalendar();
        day.setTimeInMillis(inMillis);
        long open = MarketHours.getStartOfMarketDay(day).getTimeInMillis();
        long close = MarketHours.getEndOfMarketDay(inMillis).getTimeInMillis();
        return new long[] { open, close };
    }

    public long getStartOfMarketGMT()
    {
        return getSession(System.currentTimeMillis())[0];
    }

    public long getEndOfMarketGMT()
    {
        return getSession(System.currentTimeMillis())[1];
    }

    /**
     * Today's open as a calendar in the user's time zone.
     */
    public GregorianCalendar getStartOfMarket()
    {
        return getStartOfMarket(System.currentTimeMillis());
    }

    /**
     * The open of the session on the day of the given time.
     */
    public GregorianCalendar getStartOfMarket(long inMillis)
    {
        GregorianCalendar calendar = new GregorianCalendar(MarketHours.getUsersTimeZone());
        calendar.setTimeInMillis(getSession(inMillis)[0]);
        return calendar;
    }

    /**
     * The open of the session on the day of the calendar, in milliseconds.
     */
    public long getStartOfMarket(GregorianCalendar inCalendar)
    {
        return getSession(inCalendar.getTimeInMillis())[0];
    }

    public int getTotalMarketMinutes()
    {
        long[] session = getSession(System.currentTimeMillis());
        return (int) ((session[1] - session[0]) / MILLIS_PER_MINUTE);
    }

    /**
     * Seconds since today's open; negative before the open and past the session length after
     * the close.
     */
    public int getSecondsIntoMarket()
    {
        return (int) ((System.currentTimeMillis() - getStartOfMarketGMT()) / 1000L);
    }

    public int getMinutesIntoMarket()
    {
        return getSecondsIntoMarket() / 60;
    }

    /**
     * Minutes since the open, 0 before the open and the whole session after the close.
     */
    @Override
    public long getLongValue()
    {
        long minutes = Math.max(0, Math.min(getMinutesIntoMarket(), getTotalMarketMinutes()));
        if (minutes != super.getLongValue())
        {
            super.setValue(minutes);
        }
        return minutes;
    }

    @Override
    public Object getValue()
    {
        return Long.valueOf(getLongValue());
    }

    /**
     * Always true: the value is computed from the clock.
     */
    @Override
    public boolean getHasValueReturned()
    {
        return true;
    }

    /**
     * Whether the time falls within the session of its day, on a trading day.
     */
    public boolean isTimeInMarket(Calendar inCalendar)
    {
        long millis = inCalendar.getTimeInMillis();
        long[] session = getSession(millis);
        if (millis < session[0])
        {
            // a session running over midnight started the day before
            session = getSession(millis - MILLIS_PER_DAY);
        }
        return MarketHours.isATradingDay(inCalendar) && millis >= session[0] && millis < session[1];
    }

    public boolean isTimeInMarket(GregorianCalendar inCalendar)
    {
        return isTimeInMarket((Calendar) inCalendar);
    }

    /**
     * Whether a bar stamped with the calendar's time (bars are stamped at the end of their
     * interval) is the first bar of the session.
     */
    public boolean isFirstBarInMarket(Calendar inCalendar, int inBarMinutes)
    {
        long millis = inCalendar.getTimeInMillis();
        long open = getSession(millis)[0];
        return millis > open && millis <= open + inBarMinutes * MILLIS_PER_MINUTE;
    }

    public boolean marketIsOpen()
    {
        return isTimeInMarket(new GregorianCalendar());
    }

    /**
     * Whether the primary (regular) session of the US equity market is open.
     */
    public boolean primaryMarketIsOpen()
    {
        return MarketHours.inMarketHours();
    }

    @Override
    public String toString()
    {
        return Long.toString(getLongValue());
    }
}
