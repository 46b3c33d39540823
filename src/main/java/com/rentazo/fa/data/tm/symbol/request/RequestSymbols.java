/*
 * Packages a listener subscription change as an immutable set of symbol keys, tagged with an
 * ActorInfo action and the listener's ActorRef. Only the static factories build one:
 * subscribeRequest tags LISTENER_ADD, while unsubscribeRequest and clearRequest tag
 * LISTENER_REMOVE. The object works as a read-only Set of the keys, since every Set call forwards
 * to the same collection that getRequestSymbolKeys returns.
 */
package com.rentazo.fa.data.tm.symbol.request;

import akka.actor.ActorRef;

import com.google.common.collect.ForwardingSet;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;

import java.util.Collection;
import java.util.Set;

public class RequestSymbols extends ForwardingSet<RequestSymbolKey> {


    final ActorInfo actorInfo;
    final ActorRef listenerRef;
    final Set<RequestSymbolKey> requestSymbolKeys;

    /**
     * Only clearRequest uses this constructor. EMPTY_KEYS is static, so it is already set here
     * even though it is declared at the end of the class.
     */
    private RequestSymbols(ActorInfo actorInfo, ActorRef listenerRef) {
        this(
                actorInfo,
                listenerRef,
                EMPTY_KEYS
        );
    }

    private RequestSymbols(ActorInfo actorInfo, ActorRef listenerRef, Iterable<RequestSymbolKey> requestSymbolKeys) {
        this.actorInfo = actorInfo;
        this.listenerRef = listenerRef;
        // Duplicate keys collapse to one, iteration keeps first-seen order, and a null key throws
        // NullPointerException.
        this.requestSymbolKeys = ImmutableSet.copyOf(requestSymbolKeys);
    }

    public ActorInfo getActorInfo() {
        return actorInfo;
    }

    public ActorRef getListenerRef() {
        return listenerRef;
    }

    public Collection<RequestSymbolKey> getRequestSymbolKeys() {
        return requestSymbolKeys;
    }


    // Factory methods
    public static RequestSymbols subscribeRequest(ActorRef listenerRef, RequestSymbolKey... requestSymbolKeys) {
        return new RequestSymbols(
                ActorInfo.LISTENER_ADD,
                listenerRef,
                ImmutableSet.copyOf(requestSymbolKeys)
        );
    }

    public static RequestSymbols subscribeRequest(ActorRef listenerRef, Iterable<RequestSymbolKey> requestSymbolKeys) {
        return new RequestSymbols(
                ActorInfo.LISTENER_ADD,
                listenerRef,
                ImmutableSet.copyOf(requestSymbolKeys)
        );
    }

    public static RequestSymbols unsubscribeRequest(ActorRef listenerRef, RequestSymbolKey... requestSymbolKeys) {
        return new RequestSymbols(
                ActorInfo.LISTENER_REMOVE,
                listenerRef,
                ImmutableSet.copyOf(requestSymbolKeys)
        );
    }

    public static RequestSymbols unsubscribeRequest(ActorRef listenerRef, Iterable<RequestSymbolKey> requestSymbolKeys) {
        return new RequestSymbols(
                ActorInfo.LISTENER_REMOVE,
                listenerRef,
                ImmutableSet.copyOf(requestSymbolKeys)
        );
    }

    /**
     * This produces LISTENER_REMOVE with no keys. unsubscribeRequest called with zero keys builds
     * the same action, listener and empty key set.
     */
    public static RequestSymbols clearRequest(ActorRef listenerRef) {
        return new RequestSymbols(
                ActorInfo.LISTENER_REMOVE,
                listenerRef
        );
    }


    // Delegate Accessor
    @Override
    protected Set<RequestSymbolKey> delegate() {
        // Mutating Set calls such as add throw UnsupportedOperationException because this delegate
        // is an ImmutableSet.
        return requestSymbolKeys;
    }

    // Additional statics
    private static final Iterable<RequestSymbolKey> EMPTY_KEYS = ImmutableSet.of();

}
