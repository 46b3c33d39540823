/*
 * Part of the stand-in for a chart renderer (commercial, not rebuilt here), written for this
 * project: the type its callers reach through Chart.getData().
 */
package com.softwarefx.chartfx.desktop;

/**
 * The data of the chart: how many series and points it has, and their values.
 */
public class ChartData
{
    private final Chart chart;
    private final ChartValues y = new ChartValues();
    private int series;
    private int points;

    ChartData(Chart chart)
    {
        this.chart = chart;
    }

    /** Removes every series and point. */
    public void clear()
    {
        series = 0;
        points = 0;
        y.resize(0, 0);
        chart.getSeries().clear();
        chart.repaint();
    }

    public int getSeries()
    {
        return series;
    }

    /** Sets the number of series; the values of the series kept stay. */
    public void setSeries(int series)
    {
        this.series = series;
        y.resize(series, points);
    }

    public int getPoints()
    {
        return points;
    }

    /** Sets the number of points of every series; the values of the points kept stay. */
    public void setPoints(int points)
    {
        this.points = points;
        y.resize(series, points);
    }

    public ChartValues getY()
    {
        return y;
    }
}
