package com.rentazo.fa.view.chartfx;

import javafx.collections.ObservableList;
import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;

/**
 * Line chart that reports zero minimum size.
 */
public class NLineChart<X, Y> extends LineChart<X, Y> {

    public NLineChart(Axis<X> xAxis, Axis<Y> yAxis) {
        super(xAxis, yAxis);
    }

    public NLineChart(Axis<X> xAxis, Axis<Y> yAxis, ObservableList<XYChart.Series<X, Y>> data) {
        super(xAxis, yAxis, data);
    }

    /**
     * A zero minimum lets containers shrink the chart freely.
     */
    @Override
    protected double computeMinHeight(double width)
    {
        return 0.0;
    }

    @Override
    protected double computeMinWidth(double height)
    {
        return 0.0;
    }
    
    
}
