package com.rentazo.fa.event;

import java.util.EventObject;

/**
 * A symbol's open, high or low changed; the source is the symbol data.
 */
public class OpenHighLowEvent extends EventObject
{

    public OpenHighLowEvent(Object source)
    {
        super(source);
    }
}
