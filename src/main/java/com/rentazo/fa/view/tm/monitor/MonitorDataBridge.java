/*
 * A position service listener that forwards each broadcast order message to the given actor. The
 * message is sent with the enclosing typed actor's own reference as sender.
 */
package com.rentazo.fa.view.tm.monitor;

import akka.actor.ActorRef;
import akka.actor.TypedActor;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.service.position.PositionServiceAdapter;

public class MonitorDataBridge extends PositionServiceAdapter {
    private final ActorRef listenerRef;

    public MonitorDataBridge(ActorRef listenerRef) {
        this.listenerRef = listenerRef;
    }

    @Override
    public void positionBroadcast(OrderMessage message) {
        listenerRef.tell(message, getSelf());
    }

    /**
     * TypedActor.self() only works while running inside the typed actor, as during
     * positionBroadcast.
     */
    ActorRef getSelf() {
        return TypedActor.get(TMSystem.system()).getActorRefFor(TypedActor.self());
    }
}
