/*
 * Keeps chart points whose extra value is an OEMessage with field 253 equal to the given ID,
 * ignoring case; the class is package-private, so only code in this package can create it.
 */
package com.rentazo.fa.view.chartfx.predicates;

import com.rentazo.fa.data.oe.OEMessage;

import java.time.Instant;
import java.util.function.Predicate;

import javafx.scene.chart.XYChart;

/**
 * Predicate for filtering charts data by the main order id.
 * 
 *
 */
class MainOrderIdPredicate implements Predicate<XYChart.Data<Instant, Number>> {
    private String mainOrderId;

    public MainOrderIdPredicate(String mainOrderId) {
        this.mainOrderId = mainOrderId;
    }

    @Override
    public boolean test(XYChart.Data<Instant, Number> data) {
        Object extra = data.getExtraValue();
        // A null extra value fails instanceof, so points with no message, or with another kind of
        // object, are dropped.
        if (extra instanceof OEMessage) {
            OEMessage message = (OEMessage) extra;
            String orderId = message.getString(253);
            return orderId.equalsIgnoreCase(mainOrderId);
        }
        return false;
    }

}
