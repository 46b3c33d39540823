package com.rentazo.util;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The regular session of the US equity market, 9:30 to 16:00 New York time, Monday to Friday.
 * Used where a symbol gives no market hours of its own.
 */
public final class MarketHours {

    private static final TimeZone MARKET_TIME_ZONE = TimeZone.getTimeZone("America/New_York");
    private static final int OPEN_HOUR = 9;
    private static final int OPEN_MINUTE = 30;
    private static final int CLOSE_HOUR = 16;
    private static final int CLOSE_MINUTE = 0;

    private MarketHours() {
    }

    /**
     * @return the time zone times are shown in for the user
     */
    public static TimeZone getUsersTimeZone() {
        return TimeZone.getDefault();
    }

    private static GregorianCalendar marketCalendar(long millis) {
        GregorianCalendar calendar = new GregorianCalendar(MARKET_TIME_ZONE);
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    private static GregorianCalendar atMarketTime(long millis, int hour, int minute) {
        GregorianCalendar calendar = marketCalendar(millis);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /**
     * @return the market close of the day the time falls on (market time zone)
     */
    public static GregorianCalendar getEndOfMarketDay(long millis) {
        return atMarketTime(millis, CLOSE_HOUR, CLOSE_MINUTE);
    }

    /**
     * @return the market open of the day of the calendar (market time zone)
     */
    public static GregorianCalendar getStartOfMarketDay(GregorianCalendar calendar) {
        return atMarketTime(calendar.getTimeInMillis(), OPEN_HOUR, OPEN_MINUTE);
    }

    /**
     * @return midnight of the calendar's day, in the calendar's time zone
     */
    public static GregorianCalendar getStartOfCalendarDay(GregorianCalendar calendar) {
        GregorianCalendar start = (GregorianCalendar) calendar.clone();
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        return start;
    }

    /**
     * @return midnight (default time zone) of the day the time falls on
     */
    public static long getStartOfCalendarDayGMT(long millis) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(millis);
        return getStartOfCalendarDay(calendar).getTimeInMillis();
    }

    /** @return today's market open */
    public static long getStartOfMarketGMT() {
        return atMarketTime(System.currentTimeMillis(), OPEN_HOUR, OPEN_MINUTE).getTimeInMillis();
    }

    /** @return today's market close */
    public static long getEndOfMarketGMT() {
        return atMarketTime(System.currentTimeMillis(), CLOSE_HOUR, CLOSE_MINUTE).getTimeInMillis();
    }

    /**
     * @return whether the calendar's day (market time zone) is a Saturday or Sunday
     */
    public static boolean isAWeekend(Calendar calendar) {
        int day = marketCalendar(calendar.getTimeInMillis()).get(Calendar.DAY_OF_WEEK);
        return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
    }

    public static boolean isATradingDay(Calendar calendar) {
        return !isAWeekend(calendar);
    }

    public static boolean isTodayATradingDay() {
        return isATradingDay(new GregorianCalendar());
    }

    /**
     * @return whether the time is within the session of a trading day
     */
    public static boolean inMarketHours(Calendar calendar) {
        if (!isATradingDay(calendar)) {
            return false;
        }
        long millis = calendar.getTimeInMillis();
        return millis >= atMarketTime(millis, OPEN_HOUR, OPEN_MINUTE).getTimeInMillis()
                && millis < atMarketTime(millis, CLOSE_HOUR, CLOSE_MINUTE).getTimeInMillis();
    }

    public static boolean inMarketHours() {
        return inMarketHours(new GregorianCalendar());
    }

    /**
     * @return midnight (user's time zone) of the first trading day after today
     */
    public static GregorianCalendar calculateNextTradingDay() {
        return calculateTradingDayTodayPlus(1);
    }

    /**
     * @return midnight (user's time zone) of the trading day that many trading days after today;
     *         0 gives today, or the next trading day when today is none
     */
    public static GregorianCalendar calculateTradingDayTodayPlus(int tradingDays) {
        GregorianCalendar day = getStartOfCalendarDay(new GregorianCalendar(getUsersTimeZone()));
        while (!isWeekdayInOwnZone(day)) {
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        for (int i = 0; i < tradingDays; i++) {
            do {
                day.add(Calendar.DAY_OF_MONTH, 1);
            } while (!isWeekdayInOwnZone(day));
        }
        return day;
    }

    private static boolean isWeekdayInOwnZone(Calendar calendar) {
        int day = calendar.get(Calendar.DAY_OF_WEEK);
        return day != Calendar.SATURDAY && day != Calendar.SUNDAY;
    }

    /**
     * Turns a time of day given as GMT seconds since midnight into GMT seconds since 1970, on
     * today's (GMT) date.
     */
    public static int calcGMTSecondsFromGMTSecondsFromMidnight(int secondsSinceMidnight) {
        long todaySeconds = System.currentTimeMillis() / 1000L;
        long midnightSeconds = todaySeconds - (todaySeconds % (24L * 60L * 60L));
        return (int) (midnightSeconds + secondsSinceMidnight);
    }

    /**
     * @return whether bar is the first bar of a session that opens at the given hour and minute:
     *         there is no bar before it, the bar before it is on another day, or the bar before it
     *         is before the open and this one is not
     */
    public static boolean isFirstBarOfMarket(Calendar bar, Calendar barPrev, int marketStartHour, int marketStartMinute) {
        if (bar == null) {
            return false;
        }
        if (barPrev == null) {
            return true;
        }
        if (bar.get(Calendar.YEAR) != barPrev.get(Calendar.YEAR)
                || bar.get(Calendar.DAY_OF_YEAR) != barPrev.get(Calendar.DAY_OF_YEAR)) {
            return true;
        }
        int open = marketStartHour * 60 + marketStartMinute;
        int barMinute = bar.get(Calendar.HOUR_OF_DAY) * 60 + bar.get(Calendar.MINUTE);
        int prevMinute = barPrev.get(Calendar.HOUR_OF_DAY) * 60 + barPrev.get(Calendar.MINUTE);
        return prevMinute < open && barMinute >= open;
    }

    /**
     * @see #isFirstBarOfMarket(Calendar, Calendar, int, int) with the open taken from marketStart
     */
    public static boolean isFirstBarOfMarket(Calendar bar, Calendar barPrev, Calendar marketStart) {
        return isFirstBarOfMarket(bar, barPrev, marketStart.get(Calendar.HOUR_OF_DAY), marketStart.get(Calendar.MINUTE));
    }
}
