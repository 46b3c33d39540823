package com.rentazo.fa.data.chart;

/**
 * Told when a trend line is drawn, deleted or moved.
 */
public interface TrendLineChangedListener
{
    void trendlineAdded(TrendLineData trendLineData);

    void trendlineRemoved(TrendLineData trendLineData);

    void trendlineChanged(TrendLineData trendLineData);
}
