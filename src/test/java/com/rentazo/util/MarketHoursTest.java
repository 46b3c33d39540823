package com.rentazo.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

/**
 * The day a good-till-date multi-leg order is sent for, counted in trading days from today.
 */
class MarketHoursTest
{
    /**
     * A user east of New York, here in Tokyo, whose midnight falls on the market's previous day:
     * every day counted is a weekday on the user's own calendar.
     */
    @Test
    void tradingDaysAreWeekdaysForAUserEastOfTheMarket()
    {
        TimeZone userZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try
        {
            for (int tradingDays = 0; tradingDays < 7; tradingDays++)
            {
                int day = MarketHours.calculateTradingDayTodayPlus(tradingDays).get(Calendar.DAY_OF_WEEK);
                assertTrue(day != Calendar.SATURDAY && day != Calendar.SUNDAY, tradingDays + " trading days on: day of week " + day);
            }
        }
        finally
        {
            TimeZone.setDefault(userZone);
        }
    }
}
