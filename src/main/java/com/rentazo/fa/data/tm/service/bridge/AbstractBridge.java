package com.rentazo.fa.data.tm.service.bridge;

import akka.actor.ActorRef;
import akka.actor.TypedActor;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.service.RemoveByExchange;
import com.rentazo.fa.data.tm.service.ServiceListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A typed actor between a channel and an order entry service: it subscribes the channel's query
 * to the service while the channel has listeners, and the subclass turns the service's calls
 * into messages to the channel. The channel's own messages (the query request, QUERY_SUBSCRIBE,
 * QUERY_UNSUBSCRIBE, QUERY_REFRESH, SHUTDOWN) arrive through {@link #onReceive}.
 */
public abstract class AbstractBridge implements ServiceListener, TypedActor.Receiver, TypedActor.PostStop {

    final ActorRef channelRef;
    /** True from the start of a query until its end. */
    final AtomicBoolean queryInProgress = new AtomicBoolean(false);
    /** The order messages found by the running query, sent to the channel when it ends. */
    final List<OrderMessage> queryCache = new ArrayList<>();

    private Optional<AbstractQueryRequest> queryRequest = Optional.empty();
    private boolean isSubscribed = false;
    private boolean isShutdown = false;

    AbstractBridge(ActorRef channelRef) {
        this.channelRef = Objects.requireNonNull(channelRef);
    }

    /** Subscribes this bridge to the service with the query. */
    abstract void subscribe(AbstractQueryRequest queryRequest);

    /** Ends the subscription of this bridge to the service. */
    abstract void unsubscribe();

    /**
     * @return true while the channel wants the results of its query
     */
    boolean isQueryRequestReady() {
        return isSubscribed && queryRequest.isPresent();
    }

    /**
     * @return the actor of this bridge; valid only while a call runs inside it
     */
    ActorRef getActorRef() {
        return TypedActor.context().self();
    }

    @Override
    public void onReceive(Object message, ActorRef sender) {
        if (message instanceof AbstractQueryRequest) {
            setQueryRequest((AbstractQueryRequest) message);
        } else if (ActorInfo.QUERY_SUBSCRIBE.equals(message)) {
            if (!isSubscribed) {
                isSubscribed = true;
                queryRequest.ifPresent(this::subscribe);
            }
        } else if (ActorInfo.QUERY_UNSUBSCRIBE.equals(message)) {
            endSubscription();
        } else if (ActorInfo.QUERY_REFRESH.equals(message)) {
            refreshQuery();
        } else if (ActorInfo.SHUTDOWN.equals(message)) {
            isShutdown = true;
            if (isSubscribed && queryRequest.isPresent()) {
                endSubscription();
            } else {
                channelRef.tell(ActorInfo.QUERY_UNSUBSCRIBE_ACK, getActorRef());
            }
        } else if (ActorInfo.QUERY_UNSUBSCRIBE_ACK.equals(message)) {
            // the channel waits for the acknowledgement only while it shuts down
            if (isShutdown) {
                channelRef.tell(message, getActorRef());
            }
        }
    }

    @Override
    public void postStop() {
        if (isSubscribed && queryRequest.isPresent()) {
            unsubscribe();
        }
        isSubscribed = false;
        queryCache.clear();
    }

    /**
     * A new query replaces the old one; while subscribed, the old subscription ends and the new
     * one starts.
     */
    private void setQueryRequest(AbstractQueryRequest newQueryRequest) {
        if (queryRequest.isPresent() && queryRequest.get().equals(newQueryRequest)) {
            return;
        }
        if (isSubscribed && queryRequest.isPresent()) {
            unsubscribe();
        }
        queryInProgress.set(false);
        queryCache.clear();
        queryRequest = Optional.of(newQueryRequest);
        if (isSubscribed) {
            subscribe(newQueryRequest);
        }
    }

    private void endSubscription() {
        if (isSubscribed && queryRequest.isPresent()) {
            unsubscribe();
        }
        isSubscribed = false;
        queryInProgress.set(false);
        queryCache.clear();
    }

    /**
     * The service is back: the query is sent again.
     */
    @Override
    public void serviceAvailable() {
        refreshQuery();
    }

    /**
     * The service is down: what the channel holds is no longer valid.
     */
    @Override
    public void serviceUnavailable() {
        queryInProgress.set(false);
        queryCache.clear();
        channelRef.tell(ActorInfo.QUERY_INVALID, getActorRef());
    }

    @Override
    public void removeByExchange(Set<Integer> exchangeIds) {
        channelRef.tell(RemoveByExchange.of(exchangeIds), getActorRef());
    }

    /**
     * Sends the query again, under a new subscription.
     */
    @Override
    public void refreshQuery() {
        if (!isQueryRequestReady()) {
            return;
        }
        unsubscribe();
        queryInProgress.set(false);
        queryCache.clear();
        subscribe(queryRequest.get());
    }
}
