package com.rentazo.fa.data.tm.bus;

import akka.actor.ActorRef;
import akka.event.japi.LookupEventBus;

/**
 * Hands the errors of the trade manager to the actors subscribed to their topic.
 */
public class ErrorBus extends LookupEventBus<ErrorMessage, ActorRef, ErrorTopic> {

    @Override
    public ErrorTopic classify(ErrorMessage event) {
        return event.errorTopic;
    }

    @Override
    public void publish(ErrorMessage event, ActorRef subscriber) {
        subscriber.tell(event, ActorRef.noSender());
    }

    @Override
    public int compareSubscribers(ActorRef a, ActorRef b) {
        return a.compareTo(b);
    }

    @Override
    public int mapSize() {
        return ErrorTopic.values().length;
    }
}
