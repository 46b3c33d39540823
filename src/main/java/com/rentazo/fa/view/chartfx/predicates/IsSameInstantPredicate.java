package com.rentazo.fa.view.chartfx.predicates;

import java.time.Instant;
import java.util.function.Predicate;

import javafx.scene.chart.XYChart;

/**
 * Filters the data to only return data having same instant value.
 * 
 * 
 *
 */
public class IsSameInstantPredicate implements Predicate<XYChart.Data<Instant, Number>> {
    private Instant instant;

    public IsSameInstantPredicate(Instant instant) {
        this.instant = instant;
    }

    @Override
    public boolean test(XYChart.Data<Instant, Number> data) {
        // Calling equals on the stored instant means a null x value simply does not match.
        return instant.equals(data.getXValue());
    }

}
