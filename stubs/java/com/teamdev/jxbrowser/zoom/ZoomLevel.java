/*
 * Stand-in for com.teamdev.jxbrowser.zoom.ZoomLevel (part of a Chromium browser engine for
 * Swing, commercial and not rebuilt here), written for this project from its callers. No engine
 * can start with it (see Engine.newInstance), so no browser, page or licence check ever runs
 * through it.
 */
package com.teamdev.jxbrowser.zoom;

public final class ZoomLevel
{
    public static final ZoomLevel P_25 = new ZoomLevel(0.25);
    public static final ZoomLevel P_33 = new ZoomLevel(1.0 / 3.0);
    public static final ZoomLevel P_50 = new ZoomLevel(0.5);
    public static final ZoomLevel P_67 = new ZoomLevel(2.0 / 3.0);
    public static final ZoomLevel P_75 = new ZoomLevel(0.75);
    public static final ZoomLevel P_90 = new ZoomLevel(0.9);
    public static final ZoomLevel P_100 = new ZoomLevel(1.0);
    public static final ZoomLevel P_110 = new ZoomLevel(1.1);
    public static final ZoomLevel P_125 = new ZoomLevel(1.25);
    public static final ZoomLevel P_150 = new ZoomLevel(1.5);
    public static final ZoomLevel P_175 = new ZoomLevel(1.75);
    public static final ZoomLevel P_200 = new ZoomLevel(2.0);
    public static final ZoomLevel P_250 = new ZoomLevel(2.5);
    public static final ZoomLevel P_300 = new ZoomLevel(3.0);
    public static final ZoomLevel P_400 = new ZoomLevel(4.0);
    public static final ZoomLevel P_500 = new ZoomLevel(5.0);

    private final double value;

    private ZoomLevel(double value)
    {
        this.value = value;
    }

    /** A zoom level from its factor, 1.0 being 100%. */
    public static ZoomLevel of(double value)
    {
        return new ZoomLevel(value);
    }

    /** The factor, 1.0 being 100%. */
    public double value()
    {
        return value;
    }

    @Override
    public boolean equals(Object other)
    {
        return other instanceof ZoomLevel && Double.compare(((ZoomLevel) other).value, value) == 0;
    }

    @Override
    public int hashCode()
    {
        return Double.hashCode(value);
    }

    @Override
    public String toString()
    {
        return Math.round(value * 100) + "%";
    }
}
