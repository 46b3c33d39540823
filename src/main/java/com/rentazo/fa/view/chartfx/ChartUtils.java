/*
 * Resolves a chart lookup key, the alternate symbol ID stored under SYMBOL_TYPE_FOR_ID, from
 * several kinds of bar, order and symbol objects, logging a warning when none is found. It also
 * counts how many bars fit between two timestamps for a given time unit and bar interval. Both
 * methods are static and keep no state.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;

import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;

public class ChartUtils {

    /**
     * Alternate-ID type used as the key for every lookup in getSymbolString.
     */
    private static final String SYMBOL_TYPE_FOR_ID = "BLT";

    /**
     * Picks the key source by runtime type: a bar's collection symbol, a SymbolData built from an
     * order's symbol string, a SymbolData itself, or the alternate-ID map of a TSymInfo. A
     * SymbologyInfo, null or any other type returns null without a warning. A missing or empty key
     * is still returned as found (null or ""), after the warning.
     */
    public static String getSymbolString(Object object)
    {
        String barcollectionID = null;

        if (object instanceof BarData)
        {
            BarData barData = (BarData) object;
            SymbolData sData = barData.getBarCollection().getSymbolData();

            barcollectionID = sData.getAlternateID(SYMBOL_TYPE_FOR_ID);

            if (barcollectionID == null || barcollectionID.isEmpty())
            {
                StringOut.println("WARNING (BarData): Did not find a key for " + barData.getSymbolString());
            }

        } else if (object instanceof com.rentazo.fa.data.oe.OEMessage)
        {
            OEMessage order = (OEMessage) object;
            String symbolString = order.getSymbol();
            // Orders carry only a symbol string, so a SymbolData is built from it to reach the
            // alternate IDs.
            SymbolData  symbolData = SymbolDataFactory.newInstance(symbolString);

            barcollectionID = symbolData.getAlternateID(SYMBOL_TYPE_FOR_ID);

            if (barcollectionID == null || barcollectionID.isEmpty())
            {
                StringOut.println("WARNING (OEMessage): Did not find a key for " + symbolString);
            }

        }
        else if (object instanceof SymbolData)
        {
            SymbolData symbolData = (SymbolData) object;

            barcollectionID = symbolData.getAlternateID(SYMBOL_TYPE_FOR_ID);

            if (barcollectionID == null || barcollectionID.isEmpty())
            {
                StringOut.println("WARNING (SymbolData): Did not find a key for " + symbolData.getDisplaySymbolString());
            }

        } else if (object instanceof SymbologyInfo)
        {
            // No key is resolved for a SymbologyInfo
            SymbologyInfo symInfo = (SymbologyInfo) object;
        } else if (object instanceof TSymInfo)
        {
            TSymInfo symbolInfo = (TSymInfo) object;

            barcollectionID = symbolInfo.getAlternateIDs().get(SYMBOL_TYPE_FOR_ID);
            if(barcollectionID == null || barcollectionID.isEmpty())
            {
                StringOut.println("WARNING (TSymInfo): Did not find a key for " );
            }
        }

        return barcollectionID;
    }

    /**
     * Counts whole units between the bounds with ChronoUnit.between, which drops any partial unit
     * and is negative when the bounds are reversed. Units other than months, days and minutes log
     * a warning and count as 0.
     */
    public static long getNumberOfBars(LocalDateTime lowerBound, LocalDateTime upperBound, ChronoUnit timeUnit, int timeInterval)
    {
        //Calculate the number of bars in the requested date range
        long numberOfBars = 0;
        switch (timeUnit) {
            case MONTHS:
                numberOfBars =  ChronoUnit.MONTHS.between(lowerBound, upperBound);
                break;
            case DAYS:
                numberOfBars = ChronoUnit.DAYS.between(lowerBound, upperBound);
                break;
            case MINUTES:
                numberOfBars = ChronoUnit.MINUTES.between(lowerBound, upperBound);
                break;
            default:
                StringOut.println(timeUnit.toString() + " unsupported time frame for chart");
                break;
        }

        // Intervals of 1 or less leave the raw unit count. Larger intervals round up so a partial
        // bar still counts: 10 days at an interval of 3 gives ceil(3.33) = 4 bars, and 90 minutes
        // at 5 gives 18.
        if(timeInterval > 1)
        {
            numberOfBars = (long)Math.ceil(numberOfBars / (double)timeInterval);
        }
        return numberOfBars;
    }
}
