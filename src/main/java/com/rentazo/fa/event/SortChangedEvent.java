package com.rentazo.fa.event;

import java.util.EventObject;

/**
 * Event fired when a sort order changes.
 */
public class SortChangedEvent extends EventObject
{
    /**
     * Creates a new instance of SortChangedEvent.
     * 
     * @param source the component firing the event.
     */
    public SortChangedEvent(Object source)
    {
        // EventObject rejects a null source with IllegalArgumentException.
        super(source);
    }
}
