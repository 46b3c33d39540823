/*
 * Carries the loaded chart as a plain Object beside the event source, so listeners cast it to the
 * chart type they expect.
 */
package com.rentazo.fa.event;

import java.util.EventObject;

/**
 * A chart finished loading its data.
 */
public class ChartLoadedEvent extends EventObject
{

    private final Object chart;

    public ChartLoadedEvent(Object source, Object chart)
    {
        super(source);
        this.chart = chart;
    }

    public Object getChart()
    {
        return chart;
    }
}
