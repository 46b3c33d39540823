/*
 * Base for studies that draw market bars. The constructor registers the study on the data source's
 * bar collection, and subclasses turn bar changes into per-symbol chart series kept in seriesMap.
 * addSeriesForSymbol and removeSeriesForSymbol keep seriesMap, the shared chartData list and the
 * stack listener in step. dispose unregisters from the bar collection and from every series, then
 * queues the clearing of their points.
 */
package com.rentazo.fa.view.chartfx.studies;

import com.rentazo.fa.data.chart.BarData;
import com.rentazo.fa.view.chartfx.FXChartDataSource;
import com.rentazo.fa.view.chartfx.FXChartSettings;
import com.rentazo.fa.view.chartfx.MarketDataStudyListener;

import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.chart.XYChart;

public abstract class FXMarketDataStudy extends FXStudy implements MarketDataStudyListener
    {
    /**
     * Keyed by symbol. Each series here is also in chartData and has stackDataChangeListener on
     * its data list.
     */
    protected Map<String, XYChart.Series<Instant, Number>> seriesMap = new HashMap<>();

    public FXMarketDataStudy(FXChartDataSource dataSource, ObservableList<XYChart.Series<Instant, Number>> chartData, ListChangeListener<XYChart.Data<Instant, Number>> stackDataChangeListener, FXChartSettings settings, Integer id)
        {
        super(dataSource, chartData, stackDataChangeListener, settings, id);
        // This registration pairs with the removal in dispose; a study that is never disposed
        // stays registered.
        dataSource.getBarCollection().addListChangeListener(this);
        }

    @Override
    public void dispose()
        {
        // remove listener from market data collection
        dataSource.getBarCollection().removeListChangeListener(this);
        Set<String> keys = seriesMap.keySet();
        for (String key : keys)
            {
            XYChart.Series<Instant, Number> series = seriesMap.get(key);
            series.getData().removeListener(stackDataChangeListener);
            }
        clear();
        }

    @Override
    public void clear()
        {
        Set<String> keys = seriesMap.keySet();
        for (String key : keys)
            {
            XYChart.Series<Instant, Number> series = seriesMap.get(key);
            // run on the FX application thread
            Platform.runLater(() -> series.getData().clear());
            }
        }

    @Override
    public void onChanged(ListChangeListener.Change<? extends BarData> c)
        {
        // we override this for bar data studies to process off the barData list change
        }

    @Override
    public void populateFromSource(String symbol, ObservableList<BarData> barDataList)
        {
        // we override this for bar data studies to process off the barData list for a given symbol
        }


    protected XYChart.Series<Instant, Number> addSeriesForSymbol(String symbol)
        {
        // Any existing series for the symbol is detached first, so the map and the chart never
        // hold two series for one symbol.
        if (seriesMap.get(symbol) != null)
            {
            removeSeriesForSymbol(symbol);
            }
        XYChart.Series<Instant, Number> series = new XYChart.Series<>(FXCollections.synchronizedObservableList(FXCollections.observableArrayList()));
        // The stack listener is attached before the series joins chartData, so it sees every point
        // added afterwards.
        series.getData().addListener(stackDataChangeListener);
        chartData.add(series);
        seriesMap.put(symbol, series);
        return series;
        }

    protected XYChart.Series<Instant, Number> removeSeriesForSymbol(String symbol)
        {
        XYChart.Series<Instant, Number> series = seriesMap.get(symbol);
        if (series != null)
            {
            // Returns the detached series, or null when the symbol had none.
            series.getData().removeListener(stackDataChangeListener);
            chartData.remove(series);
            seriesMap.remove(symbol);
            }
        return series;
        }
    }
