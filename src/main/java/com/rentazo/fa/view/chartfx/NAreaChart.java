/*
 * Area chart that reports zero minimum width and height, so an enclosing layout can shrink it
 * freely. Before the normal plot layout, it also clears the drawn paths of any series that has no
 * data.
 */
package com.rentazo.fa.view.chartfx;

import javafx.collections.ObservableList;
import javafx.scene.Group;
import javafx.scene.chart.AreaChart;
import javafx.scene.chart.Axis;
import javafx.scene.chart.XYChart;
import javafx.scene.shape.Path;

public class NAreaChart<X, Y> extends AreaChart<X, Y>
{
    public NAreaChart(
            Axis<X> xAxis,
            Axis<Y> yAxis)
    {
        super(xAxis, yAxis);
    }

    public NAreaChart(
            Axis<X> xAxis,
            Axis<Y> yAxis,
            ObservableList<XYChart.Series<X, Y>> data)
    {
        super(xAxis, yAxis, data);
    }

    /**
     * Returning zero lets a parent pane make the chart smaller than the size the base class would
     * compute from its content.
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
     * The library leaves an emptied series' last area and line drawn, as NLineChart's line; an
     * empty series draws neither.
     */
    @Override
    protected void layoutPlotChildren()
    {
        for (XYChart.Series<X, Y> series : getData())
        {
            if (series.getData().isEmpty() && series.getNode() instanceof Group)
            {
                ((Group) series.getNode()).getChildren().forEach(path -> ((Path) path).getElements().clear());
            }
        }
        super.layoutPlotChildren();
    }

}
