package com.rentazo.fa.data.tm.service;

import akka.actor.ActorContext;
import akka.actor.ActorRef;
import akka.actor.SupervisorStrategy;
import akka.actor.TypedActor;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;

import java.util.EventObject;

/**
 * The base of the typed actors that handle order entry messages. While the service runs, from
 * {@link ActorInfo#STARTUP} to {@link ActorInfo#SHUTDOWN}, each message of its event reaches
 * {@link #handleMessage(OEMessageReceivedEvent)} inside the actor.
 */
public abstract class AbstractOEMessageHandler implements TypedOEMessageHandler {

    /** Restarts a failing child, as Akka does by default. */
    protected final SupervisorStrategy defaultStrategy = SupervisorStrategy.defaultStrategy();

    private final TypedOEMessageHandler proxy = TypedActor.self();
    private final ActorRef self = TypedActor.context().self();
    private EREventListener eventListener;

    @Override
    public void preStart() {
    }

    @Override
    public void postStop() {
        stopService();
    }

    /**
     * Starts the service on {@link ActorInfo#STARTUP} and stops it on {@link ActorInfo#SHUTDOWN};
     * an event sent to the actor is handled.
     */
    @Override
    public void onReceive(Object message, ActorRef sender) {
        if (message == ActorInfo.STARTUP) {
            startService();
        } else if (message == ActorInfo.SHUTDOWN) {
            stopService();
        } else if (message instanceof OEMessageReceivedEvent) {
            handleMessage((OEMessageReceivedEvent) message);
        }
    }

    /**
     * Listens to the service's event; each event is handed to the actor through its proxy.
     */
    protected void startService() {
        if (eventListener != null) {
            return;
        }
        final TypedOEMessageHandler handler = getProxy();
        eventListener = new EREventListener(this) {
            @Override
            public void doEvent(EventObject event) {
                if (event instanceof OEMessageReceivedEvent) {
                    handler.handleMessage((OEMessageReceivedEvent) event);
                }
            }
        };
        EventRegistry.addListener(getServiceEventKey(), eventListener);
    }

    /**
     * Stops listening to the service's event.
     */
    protected void stopService() {
        if (eventListener == null) {
            return;
        }
        EventRegistry.removeListener(getServiceEventKey(), this);
        eventListener = null;
    }

    /**
     * @return true while the service listens to its event
     */
    protected boolean isServiceStarted() {
        return eventListener != null;
    }

    /**
     * @return the context of this actor; valid only while the actor runs a call
     */
    protected ActorContext getContext() {
        return TypedActor.context();
    }

    /**
     * @return the untyped reference of this actor
     */
    protected ActorRef getSelf() {
        return self;
    }

    /**
     * @return the typed proxy of this actor, whose calls run inside the actor
     */
    protected TypedOEMessageHandler getProxy() {
        return proxy;
    }
}
