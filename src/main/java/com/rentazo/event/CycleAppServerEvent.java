package com.rentazo.event;

import java.util.EventObject;

/**
 * Tells the views that use the application server that it has changed, so they fetch a new
 * token and reload.
 */
public class CycleAppServerEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public CycleAppServerEvent(Object source) {
        super(source);
    }
}
