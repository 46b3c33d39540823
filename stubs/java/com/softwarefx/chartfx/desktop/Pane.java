/*
 * Stand-in for com.softwarefx.chartfx.desktop.Pane (part of a commercial chart renderer, not
 * rebuilt here), written for this project from its callers. It keeps what the callers set and
 * draws no chart.
 */
package com.softwarefx.chartfx.desktop;

/**
 * An area of the chart, stacked under the others, with its own Y axis.
 */
public class Pane
{
    private Axis axisY;

    public Axis getAxisY()
    {
        return axisY;
    }

    /** Gives the pane its Y axis when it joins a chart. */
    void attach(Chart chart)
    {
        if (axisY == null)
        {
            axisY = new Axis(chart, true);
        }
    }
}
