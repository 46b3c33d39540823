package com.rentazo.fa.event.chart;

import java.util.EventObject;

/**
 * The bars of a chart history request arrived; posted as "HistoryDataReceivedEvent" plus the
 * request ID.
 */
public class HistoryDataReceivedEvent extends EventObject
{

    private final Object bars;
    private final int requestID;

    public HistoryDataReceivedEvent(Object source, Object bars, int requestID)
    {
        super(source);
        this.bars = bars;
        this.requestID = requestID;
    }

    public Object getBars()
    {
        return bars;
    }

    public int getRequestID()
    {
        return requestID;
    }
}
