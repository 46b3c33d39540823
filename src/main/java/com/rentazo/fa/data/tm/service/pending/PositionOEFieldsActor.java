package com.rentazo.fa.data.tm.service.pending;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.service.position.PositionQueryRequest;
import com.rentazo.fa.data.tm.service.position.PositionServiceAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Keeps, for each subscribed pending query, a position query of the same accounts, so the
 * positions of the accounts of the pending orders are loaded; the latest position of each account
 * and symbol is kept.
 */
public class PositionOEFieldsActor extends AbstractActor {

    /** The position subscription of each pending listener. */
    private final Map<PendingServiceListener, PositionListener> positionListeners = new HashMap<>();
    /** The latest position message by account (60) and symbol (19). */
    private final Table<Integer, String, OrderMessage> positions = HashBasedTable.create();

    @Override
    public void postStop() {
        positionListeners.values().forEach(l -> TMSystem.positionProvider().unsubscribe(l));
        positionListeners.clear();
        positions.clear();
    }

    @Override
    public Receive createReceive() {
        return receiveBuilder()
                .match(PositionOEFieldEnvelope.class, this::positionOEFieldEnvelope)
                .match(OrderMessage.class, this::position)
                .matchAny(this::unhandled)
                .build();
    }

    private void positionOEFieldEnvelope(PositionOEFieldEnvelope envelope) {
        PositionListener oldListener = positionListeners.remove(envelope.listener);
        if (oldListener != null) {
            TMSystem.positionProvider().unsubscribe(oldListener);
        }
        if (envelope.subscriptionState == PositionOEFieldEnvelope.SubscriptionState.SUBSCRIBE && envelope.queryRequest != null) {
            PositionListener positionListener = new PositionListener(getSelf());
            positionListeners.put(envelope.listener, positionListener);
            PositionQueryRequest positionRequest = PositionQueryRequest.builder()
                    .accountNumbers(envelope.queryRequest.getAccounts())
                    .build();
            TMSystem.positionProvider().subscribe(positionRequest, positionListener);
        }
    }

    private void position(OrderMessage message) {
        OEFieldLong account = message.getLong(60);
        String symbol = message.getString(19);
        if (account != null && symbol != null) {
            positions.put(account.getInteger(), symbol, message);
        }
    }

    /**
     * Hands the positions of the query to the actor.
     */
    private static final class PositionListener extends PositionServiceAdapter {
        private final ActorRef actorRef;

        PositionListener(ActorRef actorRef) {
            this.actorRef = actorRef;
        }

        @Override
        public void positionPL(OrderMessage message) {
            actorRef.tell(message, ActorRef.noSender());
        }
    }

    /**
     * A pending query was subscribed or unsubscribed by the listener.
     */
    public static final class PositionOEFieldEnvelope {

        public enum SubscriptionState {
            SUBSCRIBE,
            UNSUBSCRIBE
        }

        final AbstractQueryRequest queryRequest;
        final PendingServiceListener listener;
        final SubscriptionState subscriptionState;

        /**
         * @param queryRequest the pending query, null on unsubscribe
         */
        public PositionOEFieldEnvelope(AbstractQueryRequest queryRequest, PendingServiceListener listener,
                SubscriptionState subscriptionState) {
            this.queryRequest = queryRequest;
            this.listener = Objects.requireNonNull(listener);
            this.subscriptionState = Objects.requireNonNull(subscriptionState);
        }
    }
}
