package com.rentazo.fa.data.chart;

import com.rentazo.fa.data.chart.historycollection.NHistoryRequest;
import com.rentazo.fa.event.SymbologyInfo;

/**
 * Told when the history asked for a symbol has arrived (or failed).
 */
public interface NHistoryListener
{
    void historyReturned(SymbologyInfo symbologyInfo, NHistoryRequest historyRequest, NHistoryReturnedEvent event);
}
