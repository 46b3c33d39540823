/*
 * Draws each series as one horizontal line at its y value across the plot, with a label made of
 * the series name and the rounded value. seriesAdded gives every series a LineNode, stored as the
 * series node and added to the plot. On every layout pass, layoutPlotChildren clears and redraws
 * those nodes. seriesRemoved takes the nodes away again.
 */
package com.rentazo.fa.view.chartfx.charts;

import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.view.chartfx.nodes.LineNode;

import java.time.Instant;

import javafx.collections.FXCollections;
import javafx.scene.Node;
import javafx.scene.chart.Axis;
import javafx.scene.chart.XYChart;

public class HorizontalLineChart extends XYChart<Instant, Number> {

    public HorizontalLineChart(Axis<Instant> xAxis, Axis<Number> yAxis) {
        super(xAxis, yAxis);
        // An empty list is installed here so series can be added right away; adding to it is what
        // fires the seriesAdded hook below.
        setData(FXCollections.observableArrayList());
    }

    /**
     * Items get no nodes of their own: the line is read from the series data during layout, so
     * added or changed items need no work here.
     */
    @Override
    protected void dataItemAdded(Series<Instant, Number> series, int itemIndex, Data<Instant, Number> item) {
    }

    @Override
    protected void dataItemRemoved(Data<Instant, Number> item, Series<Instant, Number> series) {
        removeDataItemFromDisplay(series, item);
    }

    @Override
    protected void dataItemChanged(Data<Instant, Number> item) {
    }

    /**
     * Layout finds this node again through series.getNode(), so it must be set as the series node
     * as well as added to the plot.
     */
    @Override
    protected void seriesAdded(Series<Instant, Number> series, int seriesIndex) {
        LineNode node = new LineNode();
        series.setNode(node);
        getPlotChildren().add(node);
    }

    /**
     * Item nodes and the series line are removed from the plot before the base class is told to
     * drop the series.
     */
    @Override
    protected void seriesRemoved(Series<Instant, Number> series) {
        for(Data<Instant, Number> d : series.getData()) {
            getPlotChildren().remove(d.getNode());
        }
        getPlotChildren().remove(series.getNode());
        removeSeriesFromDisplay(series);
    }

    @Override
    protected void layoutPlotChildren() {
        if(getData() == null) {
            return;
        }
        for (int seriesIndex = 0; seriesIndex < getData().size(); seriesIndex++) {
            Series<Instant, Number> series = getData().get(seriesIndex);
            Node node = series.getNode();
            // clear path elements left from the previous layout pass
            if (node != null && node instanceof LineNode) {
                ((LineNode)node).clear();
            }
            // Only a series with exactly one item is drawn; a series with no items or with two
            // (say 10 and 12) keeps its cleared, empty line.
            if (series.getNode() instanceof LineNode) {
                if (series.getData().size() == 1) {
                    Data<Instant, Number> data = series.getData().get(0);
                    double value = data.getYValue().doubleValue();
                    // NaN or infinite values skip drawing, so the line cleared above stays empty.
                    if (Double.isFinite(value)) {
                        double y = getYAxis().getDisplayPosition(value);
                        // The segment starts at the x axis zero position and ends at the axis
                        // width; the label is the name directly followed by the value formatted to
                        // 4 places, with no separator.
                        double x = getXAxis().getZeroPosition();
                        LineNode line = (LineNode) series.getNode();
                        String title = series.getName();
                        String valueStr = NumberFormatUtil.roundDoubleTo(value, 4);
                        line.update(x, y, getXAxis().getWidth(), title + valueStr);
                    }
                }
            }
        }
    }

    /**
     * A zero minimum lets the layout shrink this chart freely instead of using the base chart's
     * computed minimum.
     */
    @Override
    protected double computeMinHeight(double width) {
        return 0;
    }

    @Override
    protected double computeMinWidth(double height) {
        return 0;
    }

}
