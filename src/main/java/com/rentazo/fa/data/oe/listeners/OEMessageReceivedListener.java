/*
 * Connects the event registry's untyped callback to a typed handler. newListener or the
 * constructor pairs an OEMessageReceivedHandler with the target object given to EREventListener,
 * and each fired event is cast and passed to handleMessage.
 */
package com.rentazo.fa.data.oe.listeners;

import com.rentazo.event.EREventListener;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.util.EventObject;

public class OEMessageReceivedListener<T extends OEMessageReceivedEvent>
    extends EREventListener {

    public static <K extends OEMessageReceivedEvent> OEMessageReceivedListener<K> newListener(OEMessageReceivedHandler<K> handler, Object target) {
        return new OEMessageReceivedListener<K>(handler, target);
    }

    protected OEMessageReceivedHandler<T> handler;

    public OEMessageReceivedListener(OEMessageReceivedHandler<T> handler, Object target) {
        super(target);
        this.handler = handler;
    }

    @Override
    public void doEvent(EventObject e) {
        // The cast to OEMessageReceivedEvent is checked, so another event type throws
        // ClassCastException here. The cast to T is unchecked because of erasure, so a wrong
        // subtype only fails once the handler's own typed method is reached.
        this.doEvent((T) (OEMessageReceivedEvent) e);
    }

    public void doEvent(T e) {
        this.handler.handleMessage(e);
    }

}
