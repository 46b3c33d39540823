/*
 * Subscribes a multileg symbol whose legs arrive separately, in TicksAwayRequestSymbols messages,
 * possibly after startSubscribe has been called. LISTENER_ADD legs create a subscribe future keyed
 * by the MLS key found on the legs; startSubscribe attaches a callback to that future, or, if none
 * exists yet, sets isSubscribeRequested so the later leg message starts it. The callback returns
 * results to this actor as SYMBOL_PARTIAL or SYMBOL_FAILURE; each partial result replaces the
 * domain-to-SymbolData multimap, and when it holds at least the requested number of symbols one
 * CompleteSymbolKey per entry goes to the listener. stopSubscribe either uses an unsubscribe
 * future prepared by LISTENER_REMOVE or unsubscribes each SymbolData plus the MLS key, then
 * attaches a terminate callback.
 */
package com.rentazo.fa.data.tm.symbol.actor;

import akka.actor.ActorRef;
import akka.dispatch.Futures;
import akka.dispatch.OnComplete;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.google.common.collect.Streams;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.actor.message.ActorMessage;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.multileg.actor.TicksAwayRequestSymbols;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolPartials;
import com.rentazo.fa.data.tm.symbol.util.SubscribeSymbols;
import com.rentazo.fa.event.SymbologyInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import scala.concurrent.Future;

/**
 * This actor is responsible for subscribing a multileg symbol, then notifying the listener of the
 * result of the subscribe, by way of "CompleteSymbolKey" messages or "SymbolFailure".
 * <p>
 * This actor must handle the case where leg messages arrive AFTER the subscribe is requested.
 * <p>
 * To handle this, it will remember a pending subscribe request until the
 * {@link TicksAwayRequestSymbols} message with the legs arrives.
 */
public class MultilegSymbolSubscriber extends AbstractSymbolSubscriber {
    /**
     * Set when legs arrive or on resubscribe, and nulled once startSubscribe attaches its
     * callback, so each future gets exactly one callback.
     */
    private Future<Multimap<AbstractCalculatorProvider.SymbolDomain, SymbolData>> subscribeFuture = null;
    /**
     * Prepared by LISTENER_REMOVE; when present, stopSubscribe waits on it instead of issuing
     * per-symbol unsubscribes.
     */
    private Future<Boolean> unsubscribeFuture = null;
    /**
     * Replaced as a whole by each partial result; it starts empty, so isComplete() is false until
     * the first result arrives.
     */
    private Multimap<AbstractCalculatorProvider.SymbolDomain, SymbolData> symbolDatas =
            ImmutableMultimap.of();
    /**
     * The first non-null MLS key found on the latest legs; also the key into
     * completedSubscribeFutures.
     */
    private Optional<String> mlsKeyOptional = Optional.empty();

    /**
     * Once true, later partial results and symbol events send nothing unless they come from a
     * resubscribe.
     */
    private boolean isComplete = false;

    /**
     * Records that startSubscribe ran before any subscribe future existed.
     */
    private boolean isSubscribeRequested = false;
    /**
     * Maps an MLS key to the leg messages it was subscribed with, so startReSubscribe can fire the
     * subscribe again; stopSubscribe removes the entry.
     */
    private HashMap<Optional<String>, Iterable<OrderMessage>> completedSubscribeFutures = new HashMap<>();

    private AtomicBoolean isResubscribe = new AtomicBoolean(false);


    public MultilegSymbolSubscriber(ActorRef subscriberListener, RequestSymbolKey requestSymbolKey) {
        super(subscriberListener, requestSymbolKey);
    }

    @Override
    public void preStart() {
        super.preStart();
    }


    @Override
    public void postStop() {
        super.postStop();
        mlsKeyOptional = Optional.empty();
    }

    @Override
    public void onReceive(Object message, ActorRef sender) {
        if (message instanceof ActorMessage) {
            ActorMessage actorMessage = (ActorMessage) message;
            switch (actorMessage.info) {
                case SYMBOL_PARTIAL: {
                    SymbolPartials partials = (SymbolPartials) actorMessage.value;
                    // The copy makes the stored multimap immutable, and the completion check runs
                    // at once on every partial result.
                    symbolDatas = ImmutableMultimap.copyOf(partials.getPartialSymbols());
                    notifySymbolComplete();
                    break;
                }
                case SYMBOL_FAILURE:
                    handleSymbolFailure((Throwable) actorMessage.value);
                    break;
                default:
                    super.onReceive(message, sender);
                    break;
            }
        } else if (message instanceof TicksAwayRequestSymbols) {
            subscribeTicksAway((TicksAwayRequestSymbols) message);
        } else {
            super.onReceive(message, sender);
        }
    }

    private void subscribeTicksAway(TicksAwayRequestSymbols ticksAwayRequestSymbols) {
        Iterable<OrderMessage> legs = ticksAwayRequestSymbols.getLegs();
        // Only LISTENER_ADD and LISTENER_REMOVE are acted on; other infos are ignored.
        switch (ticksAwayRequestSymbols.getActorInfo()) {
            case LISTENER_ADD:
                subscribeLegMessages(legs);
                break;

            case LISTENER_REMOVE:
                unsubscribeLegMessages(legs);
                break;
            default:
                break;
        }
    }

    private void subscribeLegMessages(Iterable<OrderMessage> legMessages) {
        // The key is computed first so the leg entry is stored under this leg set's key; when no
        // leg yields a key it is Optional.empty(), which still works as a HashMap key.
        this.mlsKeyOptional = cacheMlsKey(legMessages);
        // Fails fast with a NullPointerException if no future is returned.
        subscribeFuture = Objects.requireNonNull(SubscribeSymbols.fireSubscribeMLS(this.requestSymbolKey,
                legMessages, getExternalProxy()));
        this.completedSubscribeFutures.put(this.mlsKeyOptional, legMessages);

        String debugInfo = "Creating \"subscribeFuture\" for #legs=" +
                Iterables.size(legMessages) + ", mlsKey=" + mlsKeyOptional +
                Streams.stream(legMessages)
                        .map(OrderMessages::findOrderId)
                        .collect(Collectors.joining(",", "[", "]"));
        debug.info(debugInfo);
        // Completes a startSubscribe that arrived before the legs did.
        if (this.isSubscribeRequested) {
            startSubscribe();
        }
    }

    private void unsubscribeLegMessages(Iterable<OrderMessage> legMessages) {
        // Uses the symbols known at this moment; the future is only stored, and its callback is
        // attached later in stopSubscribe.
        unsubscribeFuture =
                SubscribeSymbols.fireUnsubscribeMLS(this.mlsKeyOptional, this.symbolDatas.values(), legMessages,
                        getExternalProxy());
        String debugInfo = "Creating \"unsubscribeFuture\" for #legs=" +
                Iterables.size(legMessages) + ", mlsKey=" + mlsKeyOptional +
                Streams.stream(legMessages)
                        .map(OrderMessages::findOrderId)
                        .collect(Collectors.joining(",", "[", "]"));
        debug.info(debugInfo);
    }

    private Optional<String> cacheMlsKey(Iterable<OrderMessage> legMessages) {
        // Sequential stream, so findFirst returns the key of the earliest leg that has one,
        // skipping legs that map to null.
        return StreamSupport.stream(legMessages.spliterator(), false)
                .map(SubscribeSymbols.TO_MLS_KEY)
                .filter(Objects::nonNull)
                .findFirst();
    }


    @Override
    void overrideSymbolComplete(String reason) {
        // Marking complete suppresses any later CompleteSymbolKey after the failure, except on a
        // resubscribe.
        this.isComplete = true;
        subscriberListener.tell(new SymbolFailure(requestSymbolKey, reason), getActorRef());
    }

    @Override
    void startReSubscribe() {
        // Depends on the legs stored by subscribeLegMessages under the current key.
        Iterable<OrderMessage> legMessages = this.completedSubscribeFutures.get(this.mlsKeyOptional);
        this.subscribeFuture = Objects.requireNonNull(
                SubscribeSymbols.fireSubscribeMLS(this.requestSymbolKey, legMessages, getExternalProxy()));
        // Set after the new future exists and before startSubscribe, so the result it produces is
        // sent as a reset.
        isResubscribe.set(true);
        startSubscribe();
    }

    @Override
    void startSubscribe() {
        super.startSubscribe();
        // subscribeFuture stays null until the leg messages arrive.
        if (this.subscribeFuture == null) {
            debug.warn("[startSubscribe] NULL \"subscribeFuture\" for mlsKey=" + mlsKeyOptional + ".  Still waiting for " +
                    "leg messages?");
            this.isSubscribeRequested = true;
            return;
        }
        debug.info("[startSubscribe] \"subscribeFuture\" for mlsKey=" + mlsKeyOptional);

        subscribeFuture.onComplete(new NotifyAllSymbolDataOnComplete(getActorRef()), TMSystem.system().dispatcher());
        // Nulling the future means a later startSubscribe without new legs waits again instead of
        // re-attaching.
        subscribeFuture = null;
        this.isSubscribeRequested = false;
    }

    @Override
    void stopSubscribe() {
        super.stopSubscribe();
        // An unsubscribe prepared by LISTENER_REMOVE takes precedence over unsubscribing symbol by
        // symbol.
        if (this.unsubscribeFuture != null) {
            this.unsubscribeFuture.onComplete(new TerminateOnComplete(getActorRef()), TMSystem.system().dispatcher());
            this.unsubscribeFuture = null;
            debug.info("[stopSubscribe] \"unsubscribeFuture\" for mlsKey=" + mlsKeyOptional);

        } else {
            // Unsubscribe each SymbolData
            ImmutableList.Builder<Future<Boolean>> futuresBuilder = ImmutableList.builder();
            for (SymbolData symbolData : this.symbolDatas.values()) {
                Future<Boolean> unsubscribeFuture = SubscribeSymbols.fireUnsubscribeSymbol(symbolData,
                        getExternalProxy());
                futuresBuilder.add(unsubscribeFuture);
            }

            // Unsubscribe the MLS key
            Future<Boolean> mlsKeyFuture = SubscribeSymbols.fireUnsubscribeMlsKey(this.mlsKeyOptional, this.symbolDatas.values(), getExternalProxy());
            futuresBuilder.add(mlsKeyFuture);

            // Terminate after all unsubscribes are complete.
            Future<Iterable<Boolean>> unsubscribeAllFuture = Futures.<Boolean>sequence(futuresBuilder.build(),
                    TMSystem.system().dispatcher());
            unsubscribeAllFuture.onComplete(new TerminateAllOnComplete(getActorRef()), TMSystem.system().dispatcher());
            debug.info("[stopSubscribe] \"unsubscribeAllFuture\" for mlsKey=" + mlsKeyOptional);
        }

        // Dropping the legs prevents a later resubscribe from reusing this key's leg set.
        this.completedSubscribeFutures.remove(this.mlsKeyOptional);
        isResubscribe.set(false);
    }


    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        super.symbolChanged(symbologyInfo, event);
        // Only events whose type equals 1 go on; other types get just the superclass handling.
        if (event.getType() != 1) {
            return;
        }
        SymbolData symbolData = event.getSymbolData();
        if (symbolData == null) {
            debug.error("NSymbolChangedEvent SymbolData is NULL for " + symbologyInfo.toString());
            return;
        }
        // The event's SymbolData is not stored; completion is re-checked against the current
        // multimap.
        notifySymbolComplete();

    }

    private boolean isComplete() {
        if (symbolDatas.isEmpty()) {
            debug.warn("[isComplete==false] Received SymbolComplete event but \"symbolDatas\" is empty.");
            return false;
        }
        // size() counts every entry across domains: with getNumSymbols() of 3 and two entries
        // stored, this returns false and nothing is sent.
        if (symbolDatas.size() < requestSymbolKey.getNumSymbols()) {
            debug.warnFormat("[isComplete==false] Number of received symbols < requested symbols.  expected=%d, " +
                            "actual=%d.  symbolDatas=%s, requestSymbolKey=%s",
                    requestSymbolKey.getNumSymbols(),
                    symbolDatas.size(),
                    symbolDatas.toString(),
                    requestSymbolKey.toString());
            return false;
        }
        return true;
    }

    private void notifySymbolComplete() {
        // The flag is consumed here even when the method then returns without sending.
        boolean isReset = isResubscribe.getAndSet(false);
        if (this.isComplete && !isReset) {
            return;
        }

        this.isComplete = isComplete();

        // A resubscribe sends whatever is stored even when fewer than the requested symbols are
        // present.
        if (!isComplete && !isReset) {
            return;
        }

        // A missing complete event only logs a warning; it does not block the send.
        if (!isSymbolCompleteEventReceived()) {
            debug.warn("Sending notifySymbolComplete without SYMBOL_COMPLETE event.");
        }

        sendSymbolComplete("notifySymbolComplete", isReset);
    }

    private void sendSymbolComplete(String event, boolean isReset) {
        for (Map.Entry<AbstractCalculatorProvider.SymbolDomain, SymbolData> symbolDataEntry : this
                .symbolDatas.entries()) {

            AbstractCalculatorProvider.SymbolDomain symbolDomain = symbolDataEntry.getKey();
            SymbolData symbolData = symbolDataEntry.getValue();

            // Each leg is sent under its own key, built from its subscribed symbol and secondary
            // key plus the parent's MLS key, so the listener sees one CompleteSymbolKey per leg.
            RequestSymbolKey requestSymbolKey = RequestSymbolKey.builder()
                    .primarySymbol(symbolData.getSubscribedSymbolString())
                    .secondarySymbol(RequestSymbolKey.generateSecondarySymbolKey(symbolData))
                    .mlsKey(this.requestSymbolKey.getMlsKey())
                    .build();

            CompleteSymbolKey completeSymbolKey =
                    CompleteSymbolKey.builder()
                            .requestedSymbolKey(requestSymbolKey)
                            .symbolData(symbolData)
                            .symbolDomain(symbolDomain)
                            .isReset(isReset)
                            .build();

            this.subscriberListener.tell(completeSymbolKey, getActorRef());
            this.debug.info(String.format("[%s] Sending CompleteSymbolKey=%s to listener= %s",
                    event, completeSymbolKey.toString(), subscriberListener.toString()));
        }
    }

    /**
     * Refresh events are not handled by this actor.
     */
    @Override
    public void dataRefreshed(OptionData data) {
    }

    @Override
    void resetSymbol() {
        // Sends the stored entries as resets regardless of completeness; an empty multimap sends
        // nothing.
        sendSymbolComplete("resetSymbol", true);
    }

    /**
     * Inner class, but it only uses the actor ref given to it, so it touches no actor state from
     * the dispatcher thread.
     */
    class NotifyAllSymbolDataOnComplete extends OnComplete<Multimap<AbstractCalculatorProvider.SymbolDomain, SymbolData>> {
        final ActorRef actorRef;

        public NotifyAllSymbolDataOnComplete(ActorRef actorRef) {
            this.actorRef = actorRef;
        }

        @Override
        public void onComplete(Throwable throwable,
                               Multimap<AbstractCalculatorProvider.SymbolDomain, SymbolData> symbolPartials)
                throws Throwable {
            if (throwable != null) {
                // Results return as messages with no sender, and are handled in onReceive.
                actorRef.tell(ActorMessage.obtain(ActorInfo.SYMBOL_FAILURE, throwable), null);
            } else {
                actorRef.tell(ActorMessage.obtain(ActorInfo.SYMBOL_PARTIAL, new SymbolPartials(symbolPartials)),
                        null);
            }
        }
    }

}
