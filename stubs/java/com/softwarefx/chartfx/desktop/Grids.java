/*
 * Part of the stand-in for a chart renderer (commercial, not rebuilt here), written for this
 * project: the type its callers reach through Axis.getGrids() and AxisSection.getGrids().
 */
package com.softwarefx.chartfx.desktop;

/**
 * The major and minor grid lines of an axis or axis section.
 */
public class Grids
{
    private final Visibility major = new Visibility();
    private final Visibility minor = new Visibility();

    public Visibility getMajor()
    {
        return major;
    }

    public Visibility getMinor()
    {
        return minor;
    }
}
