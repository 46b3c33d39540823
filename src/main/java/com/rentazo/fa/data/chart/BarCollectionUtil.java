package com.rentazo.fa.data.chart;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.RsiDate;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Helpers for bar collections: the names and keys they are known by, putting two collections on
 * the same bar times, and asking the history server for a collection's bars.
 */
public final class BarCollectionUtil
{
    private static final String DATA_RECEIVED_STRING = "DataReceivedEvent";
    private static final String SEPARATOR = ":";

    private BarCollectionUtil()
    {
    }

    /**
     * @return the name of the event posted when the bars of such a request arrive
     */
    public static String calcDataReceivedEventString(String symbol, int timeInterval, int barSize, int numOfDataPoints, int numOfDays,
            int tradeBidAskTickType)
    {
        return DATA_RECEIVED_STRING + SEPARATOR + symbol + SEPARATOR + timeInterval + SEPARATOR + barSize + SEPARATOR + numOfDataPoints
                + SEPARATOR + numOfDays + SEPARATOR + tradeBidAskTickType;
    }

    /**
     * @return the name of the event posted when the bars the options ask for arrive
     */
    public static String calcDataReceivedEventString(String symbol, HistoryRequestOptions options, int tradeBidAskTickType)
    {
        return calcDataReceivedEventString(symbol, options.getTimeInterval(), options.getBarSize(), options.getNumOfBars(),
                options.getNumOfDays(), tradeBidAskTickType);
    }

    /**
     * @return a key that is the same for two requests of the same bars
     */
    public static String calcHashKey(HistoryRequestOptions options, int tradeBidAskTickType)
    {
        return options.getTimeInterval() + SEPARATOR + options.getBarSize() + SEPARATOR + options.isDaysRequest() + SEPARATOR
                + options.getNumOfBars() + SEPARATOR + options.getNumOfDays() + SEPARATOR + options.getFid() + SEPARATOR
                + tradeBidAskTickType;
    }

    /**
     * @return the time of today's daily bar: today at 23:59:59, as the history server stamps daily
     *         bars
     */
    public static GregorianCalendar calcTodaysBarTime()
    {
        GregorianCalendar today = new GregorianCalendar();
        today.set(Calendar.HOUR_OF_DAY, 23);
        today.set(Calendar.MINUTE, 59);
        today.set(Calendar.SECOND, 59);
        today.set(Calendar.MILLISECOND, 0);
        return today;
    }

    /**
     * Gives two collections the same bar times: where one has a bar the other lacks, the other
     * gets a filler bar at the previous close.
     */
    public static void equalizeBarTimes(BarCollection first, BarCollection second)
    {
        if (first == null || second == null)
        {
            return;
        }
        int i = 0;
        int j = 0;
        while (i < first.size() || j < second.size())
        {
            if (i >= first.size())
            {
                first.extendPreviousBarToEnd(i, second.getBarAt(j).getTimeSeconds());
            }
            else if (j >= second.size())
            {
                second.extendPreviousBarToEnd(j, first.getBarAt(i).getTimeSeconds());
            }
            else
            {
                long firstTime = first.getBarAt(i).getTimeSeconds();
                long secondTime = second.getBarAt(j).getTimeSeconds();
                if (firstTime < secondTime)
                {
                    second.extendPreviousBar(j, firstTime);
                }
                else if (secondTime < firstTime)
                {
                    first.extendPreviousBar(i, secondTime);
                }
            }
            i++;
            j++;
        }
    }

    /**
     * Removes the bars before a time.
     */
    public static void trimToTime(BarCollection barCollection, GregorianCalendar time)
    {
        if (barCollection == null || time == null)
        {
            return;
        }
        while (barCollection.size() > 0 && barCollection.getBarAt(0).getTime() != null && barCollection.getBarAt(0).getTime().before(time))
        {
            barCollection.removeBarAt(0);
        }
    }

    /**
     * Removes the bars after a time.
     */
    public static void trimAfterTime(BarCollection barCollection, GregorianCalendar time)
    {
        while (barCollection.size() > 0 && barCollection.getBarAt(barCollection.size() - 1).getTime() != null
                && barCollection.getBarAt(barCollection.size() - 1).getTime().after(time))
        {
            barCollection.removeBarAt(barCollection.size() - 1);
        }
    }

    /**
     * Asks the history server for a collection's bars; the history reader fills the collection and
     * posts "HistoryDataReceivedEvent" plus the request id when it is complete.
     *
     * @param startTime the time the history ends at, null for now
     */
    public static void sendHistoryRequest(DataSource userData, BarCollection barCollection, TSymInfo symInfo, RsiDate startTime, int fid,
            int requestID)
    {
        HistoryReader.putBarCollectionRequest(requestID, barCollection);
        HistoryRequest request = new HistoryRequest(userData, symInfo, startTime, barCollection.getHistoryRequestOptions(), requestID);
        request.setFID((short) fid);
        request.send();
    }
}
