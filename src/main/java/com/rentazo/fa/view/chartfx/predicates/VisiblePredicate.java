/*
 * Keeps chart points whose LocalDateTime x value lies in the closed range from lowerBound to
 * upperBound.
 */
package com.rentazo.fa.view.chartfx.predicates;

import java.time.LocalDateTime;
import java.util.function.Predicate;

import javafx.scene.chart.XYChart;

/**
 * Predicate implementation to determine which parts of the charts data to draw.
 * 
 * 
 *
 */
public class VisiblePredicate implements Predicate<XYChart.Data<LocalDateTime, Number>> {
    private LocalDateTime lowerBound;
    private LocalDateTime upperBound;

    public VisiblePredicate(LocalDateTime lowerBound, LocalDateTime upperBound) {
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    @Override
    public boolean test(XYChart.Data<LocalDateTime, Number> data) {
        // Both ends are inclusive: with bounds 09:00 and 10:00, a point at 10:00 passes and one at
        // 10:00:01 fails, the same as not before the lower bound and not after the upper bound.
        return (data.getXValue().isAfter(lowerBound) || data.getXValue().isEqual(lowerBound)) && (data.getXValue().isBefore(upperBound) || data.getXValue().isEqual(upperBound));
    }
}
