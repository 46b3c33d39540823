package com.rentazo.fa.data.tm.symbol.actor;

import akka.actor.ActorRef;
import akka.actor.Cancellable;
import akka.actor.Props;
import akka.actor.Terminated;
import akka.actor.UntypedAbstractActor;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.SetMultimap;
import com.rentazo.fa.data.CustomerFieldAD;
import com.rentazo.fa.data.CustomerFieldValueContainer;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.calculator.compute.ComputeIntervals;
import com.rentazo.fa.data.tm.calculator.compute.ComputeProfile;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.multileg.actor.TicksAwayRequestSymbols;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.request.RequestSymbols;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

/**
 * The trade manager's symbol provider ({@link TMSystem#symbolProvider()}). It keeps one
 * {@link SymbolContext} child per requested symbol key, shared by all the listeners of that key,
 * and stops a context once its last listener leaves.
 * <ul>
 * <li>{@link RequestSymbols} with LISTENER_ADD subscribes its listener to each key: the context
 * sends the listener the key's SymbolGroup when complete and again on every change.</li>
 * <li>RequestSymbols with LISTENER_REMOVE unsubscribes the listener from its keys, or from every
 * key when it names none (a clear request); the sender then gets SYMBOL_UNSUBSCRIBE_ACK.</li>
 * <li>A {@link RequestSymbolKey} on its own resubscribes that key's symbols.</li>
 * <li>{@link TicksAwayRequestSymbols} goes to the context of its parent order's key, started by a
 * subscribe request when the order's row has not subscribed the key yet.</li>
 * <li>{@link ComputeIntervals} sets how often the contexts check their symbols for changes.</li>
 * <li>A customer field's value (CustomerFieldAD, or its CustomerFieldValueContainer) makes every
 * context send its group again.</li>
 * </ul>
 * It also starts the currency symbol service, which keeps the currency symbols subscribed.
 */
public class SymbolService extends UntypedAbstractActor {

    private final DebugId debug = DebugId.fromClass(SymbolService.class).toDebugId();
    private final Map<RequestSymbolKey, ActorRef> contexts = new HashMap<>();
    private final SetMultimap<ActorRef, RequestSymbolKey> listenerKeys = HashMultimap.create();
    private final SetMultimap<RequestSymbolKey, ActorRef> keyListeners = HashMultimap.create();
    private Cancellable deltaTimer;

    @Override
    public void preStart() throws Exception {
        super.preStart();
        getContext().actorOf(Props.create(CurrencySymbolService.class),
                PathId.fromClass(CurrencySymbolService.class).toAkkaId());
        startDeltaTimer(ComputeProfile.getSystemOrOverrideInterval(ComputeProfile.ProfileId.SYMBOL_DELTA));
    }

    @Override
    public void postStop() throws Exception {
        if (deltaTimer != null) {
            deltaTimer.cancel();
        }
        contexts.clear();
        listenerKeys.clear();
        keyListeners.clear();
        super.postStop();
    }

    @Override
    public void onReceive(Object message) throws Exception {
        if (ActorInfo.SYMBOL_DELTA.equals(message)) {
            tellContexts(ActorInfo.SYMBOL_DELTA);
        } else if (message instanceof RequestSymbols) {
            handleRequest((RequestSymbols) message);
        } else if (message instanceof RequestSymbolKey) {
            resubscribe((RequestSymbolKey) message);
        } else if (message instanceof TicksAwayRequestSymbols) {
            forwardTicksAway((TicksAwayRequestSymbols) message);
        } else if (message instanceof ComputeIntervals) {
            ((ComputeIntervals) message).getInterval(ComputeProfile.ProfileId.SYMBOL_DELTA)
                    .ifPresent(this::startDeltaTimer);
        } else if (message instanceof CustomerFieldAD) {
            tellContexts(message);
        } else if (message instanceof CustomerFieldValueContainer) {
            SymbolAttributeData attributeData = ((CustomerFieldValueContainer) message).getAttributeData(null);
            if (attributeData instanceof CustomerFieldAD) {
                tellContexts(attributeData);
            }
        } else if (message instanceof Terminated) {
            removeListener(((Terminated) message).getActor());
        } else {
            unhandled(message);
        }
    }

    private void handleRequest(RequestSymbols requestSymbols) {
        ActorRef listenerRef = requestSymbols.getListenerRef();
        if (listenerRef == null) {
            listenerRef = getSender();
        }
        switch (requestSymbols.getActorInfo()) {
            case LISTENER_ADD:
                for (RequestSymbolKey key : requestSymbols.getRequestSymbolKeys()) {
                    subscribe(listenerRef, key);
                }
                break;
            case LISTENER_REMOVE:
                if (requestSymbols.getRequestSymbolKeys().isEmpty()) {
                    removeListener(listenerRef);
                } else {
                    for (RequestSymbolKey key : requestSymbols.getRequestSymbolKeys()) {
                        unsubscribe(listenerRef, key);
                    }
                }
                acknowledgeUnsubscribe(listenerRef);
                break;
            default:
                debug.warn("Unknown symbol request " + requestSymbols.getActorInfo());
                break;
        }
    }

    /**
     * The listener is the context's sender, so the context sends it the symbol group.
     */
    private void subscribe(ActorRef listenerRef, RequestSymbolKey key) {
        ActorRef contextRef = contexts.get(key);
        if (contextRef == null) {
            contextRef = SymbolContext.create(getContext(), key);
            contexts.put(key, contextRef);
        }
        if (!listenerKeys.containsKey(listenerRef)) {
            getContext().watch(listenerRef);
        }
        listenerKeys.put(listenerRef, key);
        keyListeners.put(key, listenerRef);
        contextRef.tell(ActorInfo.SYMBOL_SUBSCRIBE, listenerRef);
    }

    private void unsubscribe(ActorRef listenerRef, RequestSymbolKey key) {
        listenerKeys.remove(listenerRef, key);
        if (!listenerKeys.containsKey(listenerRef)) {
            getContext().unwatch(listenerRef);
        }
        keyListeners.remove(key, listenerRef);
        ActorRef contextRef = contexts.get(key);
        if (contextRef == null) {
            return;
        }
        contextRef.tell(ActorInfo.SYMBOL_UNSUBSCRIBE, listenerRef);
        shutdownContextIfUnlistened(key, contextRef);
    }

    /**
     * A context whose key has no listener left is dropped and told to shut down.
     */
    private void shutdownContextIfUnlistened(RequestSymbolKey key, ActorRef contextRef) {
        if (!keyListeners.containsKey(key)) {
            contexts.remove(key);
            contextRef.tell(ActorInfo.SYMBOL_SHUTDOWN, getSelf());
        }
    }

    private void removeListener(ActorRef listenerRef) {
        for (RequestSymbolKey key : ImmutableList.copyOf(listenerKeys.get(listenerRef))) {
            unsubscribe(listenerRef, key);
        }
    }

    /**
     * An ask's temporary actor is the sender rather than the listener, and it is the one waiting.
     */
    private void acknowledgeUnsubscribe(ActorRef listenerRef) {
        ActorRef sender = getSender();
        ActorRef ackRef = sender != null && !sender.equals(getContext().system().deadLetters()) ? sender : listenerRef;
        if (ackRef != null) {
            ackRef.tell(ActorInfo.SYMBOL_UNSUBSCRIBE_ACK, getSelf());
        }
    }

    /**
     * A key nobody listens to is not subscribed, so there is nothing to resubscribe.
     */
    private void resubscribe(RequestSymbolKey key) {
        ActorRef contextRef = contexts.get(key);
        if (contextRef == null || !keyListeners.containsKey(key)) {
            debug.warn("Resubscribe of a symbol that is not subscribed: " + key);
            return;
        }
        ActorRef listenerRef = keyListeners.get(key).iterator().next();
        contextRef.tell(ActorInfo.SYMBOL_RESUBSCRIBE, listenerRef);
    }

    private void forwardTicksAway(TicksAwayRequestSymbols ticksAwayRequestSymbols) {
        RequestSymbolKey key = ticksAwayRequestSymbols.createRequestSymbolKey();
        ActorRef contextRef = contexts.get(key);
        if (contextRef == null && ticksAwayRequestSymbols.getActorInfo() == ActorInfo.LISTENER_ADD) {
            // the compose asks for the legs before it sends the order whose row subscribes the key
            contextRef = SymbolContext.create(getContext(), key);
            contexts.put(key, contextRef);
        }
        if (contextRef == null) {
            debug.error("No symbol context for the ticks away request of " + key);
            return;
        }
        contextRef.forward(ticksAwayRequestSymbols, getContext());
        if (ticksAwayRequestSymbols.getActorInfo() == ActorInfo.LISTENER_REMOVE) {
            shutdownContextIfUnlistened(key, contextRef);
        }
    }

    private void tellContexts(Object message) {
        for (ActorRef contextRef : contexts.values()) {
            contextRef.tell(message, getSelf());
        }
    }

    private void startDeltaTimer(long intervalMillis) {
        if (deltaTimer != null) {
            deltaTimer.cancel();
        }
        if (intervalMillis <= 0) {
            deltaTimer = null;
            return;
        }
        FiniteDuration interval = Duration.create(intervalMillis, TimeUnit.MILLISECONDS);
        deltaTimer = getContext().system().scheduler().schedule(interval, interval, getSelf(),
                ActorInfo.SYMBOL_DELTA, getContext().dispatcher(), getSelf());
    }
}
