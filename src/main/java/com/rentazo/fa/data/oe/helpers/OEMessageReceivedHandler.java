package com.rentazo.fa.data.oe.helpers;

import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

/**
 * Handles the messages received from the order server.
 *
 * @param <T> the kind of message event handled
 */
public interface OEMessageReceivedHandler<T extends OEMessageReceivedEvent> {

    void handleMessage(T event);
}
