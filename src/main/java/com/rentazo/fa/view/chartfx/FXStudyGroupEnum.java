/*
 * Groups into which chart studies fall, each with the display name returned by getName.
 */
package com.rentazo.fa.view.chartfx;

public enum FXStudyGroupEnum
{
    BAR("Bar"),
    LINE("Line"),
    VOLUME("Volume"),
    MOVING_AVERAGES("Moving Averages"),
    OSCILLATORS("Oscillators"),
    STOCHASTICS("Stochastics"),
    WILDERS("Wilders"),
    ENVELOPES("Envelopes"),
    EQUIVOLUME("Equivolume"),
    VOLATILITY("Volatility"),
    TECHNICAL("Technical"),
    OTHER("Other"),
    ORDER("Order"),
    WORKING_ORDER("Working Orders");

    /**
     * Label text, which can differ from the constant name, as WORKING_ORDER shows.
     */
    private final String name;

    FXStudyGroupEnum(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
