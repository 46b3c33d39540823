package com.rentazo.fa.data;

/**
 * The extended symbol type information has been read from the server. Posted on the
 * {@link com.rentazo.fa.event.ServerEventBus}; it carries no data.
 */
public class ExtendedSymTypeCompleteEvent
{
    @Override
    public String toString()
    {
        return "ExtendedSymTypeCompleteEvent";
    }
}
