/*
 * Part of the stand-in for a chart renderer (commercial, not rebuilt here), written for this
 * project: the type its callers reach through Chart.getLegendBox(), Chart.getToolBar() and
 * Grids.
 */
package com.softwarefx.chartfx.desktop;

/**
 * A part of the chart that can be hidden: the legend box, the tool bar, a grid.
 */
public class Visibility
{
    private boolean visible = true;

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }
}
