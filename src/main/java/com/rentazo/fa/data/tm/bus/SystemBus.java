/*
 * Publishes changes of system settings on an Akka lookup event bus, sorting each message by its
 * topic and telling it to each subscriber of that topic with no sender. Static factories build the
 * message for each topic and turn a null text into an empty one, so a message never carries null.
 */
package com.rentazo.fa.data.tm.bus;

import akka.actor.ActorRef;
import akka.event.japi.LookupEventBus;

/**
 * Hands changes of the system settings to the actors subscribed to their topic.
 */
public class SystemBus extends LookupEventBus<SystemMessage, ActorRef, SystemTopic> {

    /**
     * What a change of the system currency carries: whether prices are converted to it, and the
     * currency, which is also its text.
     */
    public static class SystemCurrencyBusMessage {
        public final boolean isEnabled;
        public final String currency;

        SystemCurrencyBusMessage(boolean isEnabled, String currency) {
            this.isEnabled = isEnabled;
            // A null currency becomes the empty text, which toString then returns.
            this.currency = currency == null ? "" : currency;
        }

        @Override
        public String toString() {
            return currency;
        }
    }

    public static SystemMessage currencyChanged(boolean isEnabled, String currency) {
        return SystemEnvelope.create(SystemTopic.CURRENCY, new SystemCurrencyBusMessage(isEnabled, currency));
    }

    public static SystemMessage isKeepCanceledTargetsChanged(boolean isKeepCanceledTargets) {
        return SystemEnvelope.create(SystemTopic.IS_KEEP_CANCELED_TARGETS, isKeepCanceledTargets);
    }

    public static SystemMessage profitLossChanged(String profitLoss) {
        return SystemEnvelope.create(SystemTopic.PROFIT_LOSS, profitLoss == null ? "" : profitLoss);
    }

    public static SystemMessage symbologyChanged(String symbology) {
        return SystemEnvelope.create(SystemTopic.SYMBOLOGY, symbology == null ? "" : symbology);
    }

    @Override
    public SystemTopic classify(SystemMessage event) {
        return event.systemTopic;
    }

    @Override
    public void publish(SystemMessage event, ActorRef subscriber) {
        subscriber.tell(event, ActorRef.noSender());
    }

    @Override
    public int compareSubscribers(ActorRef a, ActorRef b) {
        // Subscribers are ordered by actor ref, the order the bus uses to keep each topic's set of
        // subscribers.
        return a.compareTo(b);
    }

    @Override
    public int mapSize() {
        // Sizes the bus's index by the number of topics, five here.
        return SystemTopic.values().length;
    }
}
