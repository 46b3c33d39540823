/*
 * Listener for changes to a bar-data list that can also be filled all at once from a symbol's
 * existing bars.
 */
package com.rentazo.fa.view.chartfx;

import com.rentazo.fa.data.chart.BarData;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;

public interface MarketDataStudyListener extends ListChangeListener<BarData>
{
    public void populateFromSource( String neoSymbol, ObservableList<BarData> items );
}
