/*
 * Stand-in for com.softwarefx.chartfx.desktop.AxisSection (part of a commercial chart renderer,
 * not rebuilt here), written for this project from its callers. It keeps what the callers set
 * and draws no chart.
 */
package com.softwarefx.chartfx.desktop;

import java.awt.Color;

/**
 * A range of points of an axis with its own background.
 */
public class AxisSection
{
    private int from;
    private int to;
    private Color backColor;
    private final Grids grids = new Grids();

    /** First point of the section. */
    public void setFrom(int from)
    {
        this.from = from;
    }

    /** Last point of the section. */
    public void setTo(int to)
    {
        this.to = to;
    }

    public void setBackColor(Color backColor)
    {
        this.backColor = backColor;
    }

    public Grids getGrids()
    {
        return grids;
    }
}
