package com.rentazo.fa.view.chartfx.predicates;

import java.time.LocalDateTime;
import java.util.Comparator;

import javafx.scene.chart.XYChart;

/**
 * The comparator used for comparing the xValue in JavaFX charts that use LocalDateTimes as the x axis.
 * 
 * 
 *
 */
public class ChartDateComparator implements Comparator<XYChart.Data<LocalDateTime, Number>> {
    @Override
    public int compare(XYChart.Data<LocalDateTime, Number> d1, XYChart.Data<LocalDateTime, Number> d2) {
        // Ascending by x time only; y values are ignored, so two points at the same time compare
        // as equal.
        return d1.getXValue().compareTo(d2.getXValue());
    }
}
