package com.rentazo.fa.view.chartfx;

import javafx.collections.ObservableList;
import javafx.scene.chart.Axis;
import javafx.scene.chart.LineChart;
import javafx.scene.chart.XYChart;
import javafx.scene.shape.Path;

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
    
    
    /**
     * The library leaves an emptied series' last line drawn, so a study cleared for a new symbol
     * would keep the old symbol's line; an empty series draws none.
     */
    @Override
    protected void layoutPlotChildren()
    {
        for (XYChart.Series<X, Y> series : getData())
        {
            if (series.getData().isEmpty() && series.getNode() instanceof Path)
            {
                ((Path) series.getNode()).getElements().clear();
            }
        }
        super.layoutPlotChildren();
    }
}
