/*
 * Part of the stand-in for a chart renderer (commercial, not rebuilt here), written for this
 * project: the type its callers reach through Chart.getAxisX(), Chart.getAxisY() and
 * Pane.getAxisY().
 */
package com.softwarefx.chartfx.desktop;

import java.awt.Font;

/**
 * An axis of the chart: its range, font, labels, grid lines and sections.
 */
public class Axis
{
    private final Chart chart;
    private final boolean vertical;
    private Font font = new Font(Font.DIALOG, Font.PLAIN, 11);
    private double min = Double.NaN;
    private double max = Double.NaN;
    private ValueFormat labelsFormat;
    private final Grids grids = new Grids();
    private final AxisLabels labels = new AxisLabels();
    private final CustomGridLineCollection customGridLines = new CustomGridLineCollection();
    private final AxisSectionCollection sections = new AxisSectionCollection();

    Axis(Chart chart, boolean vertical)
    {
        this.chart = chart;
        this.vertical = vertical;
    }

    public Font getFont()
    {
        return font;
    }

    public void setFont(Font font)
    {
        this.font = font;
    }

    /** The lowest value of the axis: the one set, or else 0 for the X axis and the lowest Y value. */
    public double getMin()
    {
        return !Double.isNaN(min) ? min : vertical ? chart.getData().getY().min() : 0;
    }

    public void setMin(double min)
    {
        this.min = min;
    }

    /** The highest value of the axis: the one set, or else the last point for the X axis and the highest Y value. */
    public double getMax()
    {
        return !Double.isNaN(max) ? max
            : vertical ? chart.getData().getY().max() : Math.max(0, chart.getData().getPoints() - 1);
    }

    public void setMax(double max)
    {
        this.max = max;
    }

    public void setLabelsFormat(ValueFormat labelsFormat)
    {
        this.labelsFormat = labelsFormat;
    }

    public Grids getGrids()
    {
        return grids;
    }

    public AxisLabels getLabels()
    {
        return labels;
    }

    public CustomGridLineCollection getCustomGridLines()
    {
        return customGridLines;
    }

    public AxisSectionCollection getSections()
    {
        return sections;
    }

    /**
     * The axis value at a pixel of the chart, the axis range spread evenly over the chart's width
     * (left to right) or height (bottom to top).
     */
    public double pixelToValue(int pixel)
    {
        int extent = vertical ? chart.getHeight() : chart.getWidth();
        if (extent <= 0)
        {
            return getMin();
        }
        double fraction = vertical ? (extent - pixel) / (double) extent : pixel / (double) extent;
        return getMin() + fraction * (getMax() - getMin());
    }
}
