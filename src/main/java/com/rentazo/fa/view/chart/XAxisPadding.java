package com.rentazo.fa.view.chart;

/**
 * Padding options for the x axis.
 */
public class XAxisPadding
{
    /**
     * No padding option
     */
    public static final int NONE = 0;
    /**
     * Static padding option: pads by a fixed number of units.  The unit is dependent on
     * what kind of timeline there is, like days, minutes or ticks.
     */
    public static final int STATIC = 1;
    /**
     * Percent padding: a percent of the total available space on the graph is used for padding.
     */
    public static final int PERCENT = 2;
    /**
     * Day padding option: pads for the remainder of the trading day.
     */
    public static final int DAY = 3;
}
