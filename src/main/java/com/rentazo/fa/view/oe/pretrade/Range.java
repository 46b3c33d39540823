package com.rentazo.fa.view.oe.pretrade;

/**
 * An expected price band of a pretrade strategy: its high and low bounds and the midpoint between
 * them.
 */
public class Range {
    private final double high;
    private final double low;

    public Range(double high, double low) {
        this.high = high;
        this.low = low;
    }

    public double getHigh() {
        return high;
    }

    public double getLow() {
        return low;
    }

    /**
     * Halfway between the bounds: 10.20 and 10.00 give 10.10.
     */
    public double getMidpoint() {
        return (high + low) / 2d;
    }
}
