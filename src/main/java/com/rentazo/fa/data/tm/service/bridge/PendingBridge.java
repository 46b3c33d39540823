/*
 * Relays the pending-order service's calls to the channel as ServiceMessages, with the actor's
 * typed proxy subscribed to the pending provider as the listener. A query's start clears
 * queryCache. Orders created while the query runs are held there and go to the channel together in
 * one PENDING_ORDER_QUERY_COMPLETE. Outside a query, each creation, removal and delta goes to the
 * channel as its own message. Every callback except pendingQueryFinished is dropped unless the
 * channel is subscribed and has a query.
 */
package com.rentazo.fa.data.tm.service.bridge;

import akka.actor.ActorContext;
import akka.actor.ActorRef;
import akka.actor.TypedActor;
import akka.actor.TypedProps;
import akka.japi.Creator;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.query.AbstractQueryRequest;
import com.rentazo.fa.data.tm.service.ServiceMessages;
import com.rentazo.fa.data.tm.service.pending.PendingServiceListener;

/**
 * Typed actor that relays pending service callbacks to channelRef as ServiceMessages.
 */
public class PendingBridge extends AbstractBridge implements PendingServiceListener {

    /**
     * The actor given here becomes channelRef, the destination of every message this bridge sends.
     */
    private PendingBridge(ActorRef pendingDispatcher) {
        super(pendingDispatcher);
    }

    @Override
    void subscribe(AbstractQueryRequest queryRequest) {
        // The typed proxy from getSelf is passed rather than this object, so the provider's calls
        // on the listener come back through the actor and not straight into its fields.
        TMSystem.pendingProvider().subscribe(queryRequest, getSelf());
    }

    @Override
    void unsubscribe() {
        TMSystem.pendingProvider().unsubscribe(getSelf());
    }

    @Override
    public void pendingQueryStarted() {
        // A start that arrives before the channel subscribes, or without a query, leaves
        // queryInProgress false, so the orders that follow are sent one by one instead of cached.
        if (!isQueryRequestReady()) {
            return;
        }
        // Only the first start clears the cache and tells the channel; repeated starts are
        // ignored until the query finishes.
        if (!queryInProgress.getAndSet(true)) {
            queryCache.clear();
            channelRef.tell(ServiceMessages.empty(ActorInfo.PENDING_ORDER_QUERY_START), getActorRef());
        }
    }

    @Override
    public void pendingQueryFinished() {
        // getAndSet returns the old flag, so only a finish that follows a start sends the
        // completion. A second finish, or one after endSubscription or refreshQuery has reset the
        // flag, sends nothing.
        if (queryInProgress.getAndSet(false)) {
            channelRef.tell(ServiceMessages.newMessage(ActorInfo.PENDING_ORDER_QUERY_COMPLETE, queryCache), getActorRef());
            // Leaves the cache empty for the next query.
            queryCache.clear();
        }
    }

    @Override
    public void pendingCreate(OrderMessage orderMessage) {
        // An order without an id is dropped outright: it is neither cached nor sent.
        if (!isQueryRequestReady() || OrderMessages.getOrderId(orderMessage) == null) {
            return;
        }
        // Orders found while the query runs go to the channel with its completion.
        if (queryInProgress.get()) {
            queryCache.add(orderMessage);
            return;
        }
        channelRef.tell(ServiceMessages.newMessage(ActorInfo.PENDING_ORDER, orderMessage), getActorRef());
    }

    @Override
    public void pendingRemove(OrderMessage orderMessage) {
        if (!isQueryRequestReady()) {
            return;
        }
        // During a query, the removed order is also taken out of the cache so the completion does
        // not bring it back. The remove itself is still sent at once. An id of null matches
        // nothing, so the cache is then left as it is.
        if (queryInProgress.get()) {
            Object orderId = OrderMessages.getOrderId(orderMessage);
            if (orderId != null) {
                queryCache.removeIf(m -> orderId.equals(OrderMessages.getOrderId(m)));
            }
        }
        channelRef.tell(ServiceMessages.newMessage(ActorInfo.PENDING_ORDER_REMOVE, orderMessage), getActorRef());
    }

    @Override
    public void pendingDelta(OrderMessage orderMessage) {
        if (!isQueryRequestReady()) {
            return;
        }
        // Deltas are forwarded even while a query runs; they are never cached.
        channelRef.tell(ServiceMessages.newMessage(ActorInfo.PENDING_ORDER_DELTA, orderMessage), getActorRef());
    }

    @Override
    public void pendingOSUDelta(OrderMessage orderMessage) {
        if (!isQueryRequestReady()) {
            return;
        }
        channelRef.tell(ServiceMessages.newMessage(ActorInfo.PENDING_ORDER_OSU_DELTA, orderMessage), getActorRef());
    }

    private PendingServiceListener getSelf() {
        // Like getActorRef, this works only while a call runs inside the actor.
        return (PendingServiceListener) TypedActor.self();
    }

    public static PendingServiceListener create(ActorContext parentContext, final ActorRef pendingDispatcher) {
        // The typed actor is created as a child of parentContext and is seen only through the
        // PendingServiceListener interface.
        return TypedActor.get(parentContext).typedActorOf(
                new TypedProps<>(PendingServiceListener.class, new Creator<PendingBridge>() {
                    @Override
                    public PendingBridge create() throws Exception {
                        return new PendingBridge(pendingDispatcher);
                    }
                }), PathId.fromClass(PendingBridge.class).toAkkaId());
    }
}
