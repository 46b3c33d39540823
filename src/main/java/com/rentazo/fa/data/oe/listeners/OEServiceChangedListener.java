package com.rentazo.fa.data.oe.listeners;

import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.oe.helpers.OEServiceChangedHandler;
import com.rentazo.fa.event.oe.OEServiceChangedEvent;

import java.io.Serializable;
import java.util.EventObject;

/**
 * Listener class for the OEServiceChangedEvents that gets called by the EventRegistry 
 * when the appropriate event is fired
 *
 */
public class OEServiceChangedListener extends EREventListener implements Serializable {
    private static final long serialVersionUID = -1;
    
    protected OEServiceChangedHandler handler;
    
    /**
     * The handler is stored as given and not null-checked. A null handler fails only when the
     * first event is dispatched.
     */
    public OEServiceChangedListener(OEServiceChangedHandler handler, Object target) {
        super(target);
        this.handler = handler;
    }
    
    @Override
    public void doEvent(EventObject e) {
        // The cast is checked, so any other event type delivered here throws ClassCastException
        // before the handler runs.
        this.doEvent((OEServiceChangedEvent) e);
    }
    
    /**
     * Calls the <code>handleServiceMessage()</code> method of the 
     * handler to handle the specified event when it is fired.
     * 
     * @param e - fired OEServiceChangedEvent
     */
    public void doEvent(OEServiceChangedEvent e) {
        this.handler.handleServiceMessage(e);
    }
}
