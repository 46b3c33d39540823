package com.rentazo.fa.data.tm.service;

import akka.actor.TypedActor;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

/**
 * A typed actor that handles the order entry messages of one event of the event registry.
 */
public interface TypedOEMessageHandler extends TypedActor.Receiver, TypedActor.PreStart, TypedActor.PostStop {

    /**
     * Handles a message the order entry server sent, inside the actor.
     */
    void handleMessage(OEMessageReceivedEvent event);

    /**
     * @return the name of the event of the event registry whose messages this handles
     */
    String getServiceEventKey();
}
