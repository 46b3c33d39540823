package com.rentazo.fa.data.chart;

import java.util.EventObject;

/**
 * The answer to a history request: the bars, and the error code of the request (0 when it
 * succeeded). A request that could not be sent has no bars.
 */
public class NHistoryReturnedEvent extends EventObject
{
    private static final long serialVersionUID = 1L;

    /** Error of a request for a symbol that is not resolved. */
    public static final int NO_SYMBOL_ERROR = -1;

    private final int error;
    private final transient BarCollection barCollection;

    public NHistoryReturnedEvent(int error, BarCollection barCollection)
    {
        super(barCollection == null ? NHistoryReturnedEvent.class : barCollection);
        this.error = error;
        this.barCollection = barCollection;
    }

    public int getError()
    {
        return error;
    }

    public BarCollection getBarCollection()
    {
        return barCollection;
    }
}
