/*
 * Event that carries only its source and exposes a fixed name string in EVENT_STRING.
 */
package com.rentazo.fa.view.depthtrade;

import java.util.EventObject;

public class CenterDepthActionGlobalEvent
    extends EventObject
{
    final public static String EVENT_STRING = "CENTER_DEPTH_ACTION_GLOBAL_EVENT";
    public CenterDepthActionGlobalEvent(Object source)
    {
        super(source);
    }

}
