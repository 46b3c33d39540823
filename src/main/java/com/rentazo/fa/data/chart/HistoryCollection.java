package com.rentazo.fa.data.chart;

import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.RsiDate;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.chart.historycollection.NHistoryRequest;
import com.rentazo.fa.event.SymbologyInfo;

/**
 * Asks the history server for the bars of symbols and hands out the resulting bar collections,
 * which keep following the symbols' trades while they are subscribed. Each collection handed out
 * is to be given back through {@link #unsubscribeBarCollection(BarCollection)}.
 */
public interface HistoryCollection
{
    void setUserData(DataSource userData);

    /**
     * Asks for the history a request describes; the listener gets the bars.
     */
    void requestHistory(SymbologyInfo symbologyInfo, NHistoryRequest historyRequest, NHistoryListener listener);

    /**
     * Asks for the bars the options describe, up to the given time (null for now).
     *
     * @return the collection being filled; the listener is told when it is complete
     */
    BarCollection subscribeBar(SymbolData symbolData, HistoryRequestOptions options, int fid, RsiDate stopDate, boolean listensForTrades,
            NHistoryListener listener);

    /**
     * Asks for the ticks between two times, in seconds since 1970.
     *
     * @return the collection being filled; the listener is told when it is complete
     */
    BarCollection subscribeTickRange(SymbolData symbolData, HistoryRequestOptions options, int stopSeconds, int startSeconds, int tradeType,
            boolean listensForTrades, NHistoryListener listener);

    /**
     * Gives back a collection; the last holder's release stops it following trades.
     */
    void unsubscribeBarCollection(BarCollection barCollection);
}
