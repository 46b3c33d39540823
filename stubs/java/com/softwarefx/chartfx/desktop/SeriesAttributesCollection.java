/*
 * Part of the stand-in for a chart renderer (commercial, not rebuilt here), written for this
 * project: the type its callers reach through Chart.getSeries().
 */
package com.softwarefx.chartfx.desktop;

import java.util.ArrayList;
import java.util.List;

public class SeriesAttributesCollection
{
    private final Chart chart;
    private final List<SeriesAttributes> series = new ArrayList<SeriesAttributes>();

    SeriesAttributesCollection(Chart chart)
    {
        this.chart = chart;
    }

    /** The attributes of one of the chart's series (see ChartData.setSeries). */
    public SeriesAttributes get(int index)
    {
        int count = chart.getData().getSeries();
        if (index < 0 || index >= count)
        {
            throw new IndexOutOfBoundsException("series " + index + " of " + count);
        }
        while (series.size() <= index)
        {
            series.add(new SeriesAttributes(chart));
        }
        return series.get(index);
    }

    void clear()
    {
        series.clear();
    }
}
