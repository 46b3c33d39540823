package com.rentazo.fa.event;

import java.util.EventObject;

/**
 * A target hot key was pressed: the type is one of TargetProperties' new or modify types. Posted as
 * "TargetEvent" and handled by {@link TargetEventListener}.
 */
public class TargetEvent extends EventObject
{

    private final String type;

    public TargetEvent(Object source, String type)
    {
        super(source);
        this.type = type;
    }

    public String getType()
    {
        return type;
    }
}
