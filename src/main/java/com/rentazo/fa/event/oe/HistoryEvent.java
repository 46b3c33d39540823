package com.rentazo.fa.event.oe;

import com.rentazo.fa.data.oe.OEMessage;

/**
 * The execution history changed: one order message was added, or the whole history must be
 * redrawn (set dirty).
 */
public class HistoryEvent extends OEDataUpdateEvent
{

    private final boolean setDirty;

    public HistoryEvent()
    {
        this(false);
    }

    public HistoryEvent(boolean setDirty)
    {
        super(null, null, 0);
        this.setDirty = setDirty;
    }

    public HistoryEvent(OEMessage orderMessage)
    {
        super(orderMessage, null, 0);
        this.setDirty = false;
    }

    public boolean isSetDirty()
    {
        return setDirty;
    }
}
