/*
 * Part of the stand-in for a chart renderer (commercial, not rebuilt here), written for this
 * project: the type its callers reach through ChartData.getY().
 */
package com.softwarefx.chartfx.desktop;

/**
 * The Y values of the chart, one row a series and one column a point.
 */
public class ChartValues
{
    private double[][] values = new double[0][0];

    /** Sets the value of a point of a series. */
    public void set(int series, int point, double value)
    {
        values[series][point] = value;
    }

    void resize(int series, int points)
    {
        double[][] resized = new double[series][points];
        for (int s = 0; s < Math.min(series, values.length); s++)
        {
            System.arraycopy(values[s], 0, resized[s], 0, Math.min(points, values[s].length));
        }
        values = resized;
    }

    double min()
    {
        double min = Double.NaN;
        for (double[] row : values)
        {
            for (double v : row)
            {
                min = Double.isNaN(min) ? v : Math.min(min, v);
            }
        }
        return Double.isNaN(min) ? 0 : min;
    }

    double max()
    {
        double max = Double.NaN;
        for (double[] row : values)
        {
            for (double v : row)
            {
                max = Double.isNaN(max) ? v : Math.max(max, v);
            }
        }
        return Double.isNaN(max) ? 1 : max;
    }
}
