package com.rentazo.fa.view.oe.consolidator.confirm.algo;

import com.rentazo.fa.data.LongAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.util.MarketHours;
import com.rentazo.util.NCalendar;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Description: Default end of day calculation based on the Value of field ID 210 for the symbol
 * read in or calculated closing market time today or tomorrow
 *
 */

public class EndOfDayDefault implements DefaultValue
{
    /**
     * Returns the default end of day value based on the end of market day time read in or
     * calculated, if it is already passed the end of the day, adds 24 hrs to next day
     * 
     * @param symbolData references to the symbol data object of the order, could be null
     * @return returns a java.util.Date object of the end of the day, always return an end of day
     *         value
     */
    @Override
    public Object getDefaultValue(SymbolData symbolData)
    {
        long endMarketDay = 0;

        if (symbolData != null)
        {
            LongAD endDayAD = (LongAD)symbolData.getAttribute(210);
            if (endDayAD != null)
            {
                // The attribute value is multiplied by 1000 to get milliseconds, e.g. 1000 becomes
                // 1,000,000.
                endMarketDay = endDayAD.getLongValue() * 1000; // convert to milliseconds for
                                                                // java.util.Date
            }
        }

        // Zero covers null symbol data, a missing attribute and an attribute stored as 0; all fall
        // back to the computed market close for today.
        if (endMarketDay == 0)
        {
            // if field id 210 is not available, do calculation
            GregorianCalendar cal = MarketHours.getEndOfMarketDay(System
                    .currentTimeMillis());
            endMarketDay = cal.getTimeInMillis();
        }

        // Once the close has passed, a single day is added, so the default is always the next
        // close rather than a past time.
        if (System.currentTimeMillis() > endMarketDay)
            endMarketDay += NCalendar.TWENTY_FOUR_HOURS;

        return new Date(endMarketDay);
    }
}
