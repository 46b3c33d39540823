/*
 * Adds a fixed offset to a price and can return the sum as a string.
 */
package com.rentazo.fa.view.plugin.strategy.slicing.defaultslicings;

public class PriceOffsetCalculator {
    protected double priceOffset;
    public PriceOffsetCalculator(double priceOffset){
        this.priceOffset = priceOffset;
    }

    public String getPriceOffsetAsString(double targetPrice){
        return Double.toString(getPriceOffset(targetPrice));
    }

    public double getPriceOffset(double targetPrice){
        // For example, a price of 10.0 with an offset of -0.25 gives 9.75.
        return targetPrice + priceOffset;
    }
}
