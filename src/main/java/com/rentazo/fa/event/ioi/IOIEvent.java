package com.rentazo.fa.event.ioi;

import java.util.EventObject;

/**
 * A change in the indications of interest (IOI) service, handed to each {@link IOIActionListener}.
 */
public class IOIEvent extends EventObject
{

    public IOIEvent(Object source)
    {
        super(source);
    }
}
