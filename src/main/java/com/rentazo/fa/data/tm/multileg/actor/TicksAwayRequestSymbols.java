package com.rentazo.fa.data.tm.multileg.actor;

import akka.actor.ActorRef;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;

import java.util.List;
import java.util.Objects;

/**
 * Asks the symbol provider to subscribe (LISTENER_ADD) or unsubscribe (LISTENER_REMOVE) the legs
 * of an MLS order, so the order's symbol subscriber can work out how many ticks away from the
 * market its legs are. The provider hands it to the symbol context of the parent order's key,
 * which passes it to that order's subscriber.
 */
public final class TicksAwayRequestSymbols {

    private final ActorInfo actorInfo;
    private final ActorRef listenerRef;
    private final OrderMessage parentMessage;
    private final List<OrderMessage> legs;

    private TicksAwayRequestSymbols(ActorInfo actorInfo, ActorRef listenerRef, OrderMessage parentMessage,
            List<OrderMessage> legs) {
        this.actorInfo = Objects.requireNonNull(actorInfo);
        this.listenerRef = listenerRef;
        this.parentMessage = Objects.requireNonNull(parentMessage);
        this.legs = ImmutableList.copyOf(legs);
    }

    public static TicksAwayRequestSymbols subscribeRequest(ActorRef listenerRef, OrderMessage parentMessage,
            List<OrderMessage> legs) {
        return new TicksAwayRequestSymbols(ActorInfo.LISTENER_ADD, listenerRef, parentMessage, legs);
    }

    public static TicksAwayRequestSymbols unsubscribeRequest(ActorRef listenerRef, OrderMessage parentMessage,
            List<OrderMessage> legs) {
        return new TicksAwayRequestSymbols(ActorInfo.LISTENER_REMOVE, listenerRef, parentMessage, legs);
    }

    /**
     * @return LISTENER_ADD to subscribe the legs, LISTENER_REMOVE to unsubscribe them
     */
    public ActorInfo getActorInfo() {
        return actorInfo;
    }

    public ActorRef getListenerRef() {
        return listenerRef;
    }

    public OrderMessage getParentMessage() {
        return parentMessage;
    }

    public List<OrderMessage> getLegs() {
        return legs;
    }

    /**
     * @return the key the parent order's symbols were subscribed by
     */
    public RequestSymbolKey createRequestSymbolKey() {
        return RequestSymbolKey.create(parentMessage);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("actorInfo", actorInfo)
                .add("parent", OrderMessages.findOrderId(parentMessage))
                .add("legs", legs.size())
                .toString();
    }
}
