/*
 * Declares a chart's ordered list of bars: lookups by index and time, insertion and removal, trade
 * listening, subscription counting and the options of its history request. The helpers in
 * BarCollectionUtil drive collections only by index, reading with size and getBarAt, inserting
 * fillers with the extend methods and trimming with removeBarAt. sendHistoryRequest builds its
 * server request from getHistoryRequestOptions.
 */
package com.rentazo.fa.data.chart;

import com.rentazo.fa.data.LastBarChangeListener;
import com.rentazo.fa.data.RsiDate;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.view.chartfx.HighLow;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * The bars of a chart for one symbol and one history request: filled from the history server,
 * then kept up to date with the symbol's trades. Instances come from
 * {@link com.rentazo.fa.data.chart.barcollection.BarCollectionFactory}.
 */
public interface BarCollection extends Iterable<BarData>
{
    RsiDate getStartTime();

    void setStartTime(RsiDate startTime);

    RsiDate getStopTime();

    void setStopTime(RsiDate stopTime);

    void setListensForTrades(boolean listensForTrades);

    boolean getListensForTrades();

    void setCanAddTodaysData(boolean canAddTodaysData);

    boolean getCanAddTodaysData();

    void listenForTrades();

    boolean isLastBarFromTodayOrAfter();

    void addTodaysData(BarData lastBar);

    void updateWeeklyOrMonthlyBarWithTodaysData();

    void addTodaysDataForNextBar();

    SymbolData getSymbolData();

    GregorianCalendar getNextBarTime(BarData inBar, GregorianCalendar tradeDate);

    GregorianCalendar getNextBarTime(GregorianCalendar lastTime, GregorianCalendar tradeDate);

    void addDataToBeginning(BarData inBar);

    String getSymbol();

    /**
     * trimToTime removes index 0 repeatedly and trimAfterTime removes size() - 1 repeatedly, so
     * each removal must shrink size and shift later bars down, or those loops never end.
     */
    void removeBarAt(int index);

    void addBarAt(BarData bar, int index);

    void addBar(BarData bar);

    void clipUnrequestedBars();

    boolean isEmpty();

    /**
     * Valid indexes run from 0 to size() - 1. The trim helpers stop at a bar whose getTime is null
     * rather than compare it.
     */
    BarData getBarAt(int index);

    long getTimeInMillisAt(int index);

    GregorianCalendar getTimeAt(int index);

    BarData getLastBar();

    int getTradeBidAskTickType();

    void setTradeBidAskTickType(int tradeBidAskTickType);

    int getTotalEQVolWidths();

    void setTotalEQVolWidths(int totalEQVolWidths);

    void addCurrentBar();

    int size();

    GregorianCalendar getStartDate();

    GregorianCalendar getEndDate();

    int getClosestIndex(long inCal, int startIndex);

    int getClosestIndexAfter(long inCal, int startIndex);

    int getClosestDate(GregorianCalendar inCal, int calendarType, int calendarTypeIncrement);

    int getClosestDate(GregorianCalendar inCal, int calendarType, int calendarTypeIncrement, int startIndex);

    int getIndex(GregorianCalendar inCal);

    int countBars(GregorianCalendar startCal, GregorianCalendar endCal);

    GregorianCalendar addBars(GregorianCalendar inCal, int numOfBars);

    HighLow getHighLow(int startIndex, int endIndex, HighLow highLow);

    long getHighestHigh(int startIndex, int endIndex);

    long getLowestLow(int startIndex, int endIndex);

    BarData getCurrentBar();

    StudyCollectionData getStudyCollection();

    int getSubscribeCount();

    void subscribe();

    int unsubscribe();

    void stopListening();

    void cleanup();

    String calcDataReceivedEventString();

    String calcHashKey();

    void removeBufferBar();

    /**
     * equalizeBarTimes calls this at index j when the other collection's bar at j is earlier, then
     * advances both indexes. It relies on a bar with the given seconds now sitting at that index,
     * so the two lists stay aligned.
     */
    BarData extendPreviousBar(int index, long inNewTime);

    /**
     * equalizeBarTimes calls this with an index equal to size(), once this collection has run out
     * of bars. The new bar takes the other collection's time at that index.
     */
    BarData extendPreviousBarToEnd(int index, long inNewTime);

    BarData getPreviousBar(int index);

    BarData extendBarTo(BarData inBar, long inNewTime);

    /**
     * sendHistoryRequest passes these options unchanged into the HistoryRequest it sends, so they
     * must describe the wanted bars before a request is made.
     */
    HistoryRequestOptions getHistoryRequestOptions();

    int getLastFilledBarIndex();

    int getFilledBarListSize();

    void setLastFilledBarIndex(int lastFilledBarIndex);

    BarData getLastFilledBar();

    void completeTimes();

    void printTimes();

    boolean isCompleted();

    void setCompleted(boolean completed);

    int getErrorCode();

    void setErrorCode(int errorCode);

    int getNumberFormatPriceBase();

    int getServerPriceBase();

    int getDisplayPriceBase();

    void addLastBarChangedListener(LastBarChangeListener listener);

    void removeLastBarChangedListener(LastBarChangeListener listener);

    List<BarData> getList();

    void clear();

    int compareTimeInBounds(GregorianCalendar inCal);
}
