/*
 * Turns OrderAveragePriceStudy into a study for buy orders: it colors the line green, names the
 * series, and subscribes to the order collection's buy average price updates until it is disposed.
 */
package com.rentazo.fa.view.chartfx.studies;

import com.rentazo.fa.view.chartfx.FXChartDataSource;
import com.rentazo.fa.view.chartfx.FXChartSettings;
import com.rentazo.fa.view.chartfx.studies.config.OrderAvgPriceConfigPanel;

import java.time.Instant;

import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.chart.XYChart;
import javafx.scene.paint.Color;

/**
 * Study that will draw the average price of "BUY" orders on the chart.
 * 
 *
 */
public class BuyAvgPriceStudy extends OrderAveragePriceStudy {

    private static final String SERIES_NAME = "Buy Average: ";

    public BuyAvgPriceStudy(FXChartDataSource dataSource, ObservableList<XYChart.Series<Instant, Number>> chartData,
            ListChangeListener<XYChart.Data<Instant, Number>> stackDataChangeListener, FXChartSettings settings, Integer id) {
        super(dataSource, chartData, stackDataChangeListener, settings, id);
        lineColorProperty.set(Color.GREEN);
        // The registration here is undone in dispose, so creating and disposing studies leaves no
        // extra listeners on the order collection.
        dataSource.getOrderCollection().addBuyAvgPriceListener(this);
        series.setName(SERIES_NAME);
    }

    @Override
    public Node getConfigurationNode() {
        return new OrderAvgPriceConfigPanel(this);
    }

    @Override
    public void dispose() {
        // The superclass cleanup runs first, and then this study stops receiving buy average
        // updates.
        super.dispose();
        dataSource.getOrderCollection().removeBuyAvgPriceListener(this);
    }
}
