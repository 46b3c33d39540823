/*
 * Subscribes one market symbol through the external proxy and reports the outcome to a listener
 * actor as a CompleteSymbolKey or a SymbolFailure. startSubscribe fires an asynchronous subscribe,
 * and its future callback only messages this actor with SYMBOL_PARTIAL or SYMBOL_FAILURE, so
 * results are stored while the actor handles its own messages. A later symbolChanged event of type
 * 1 supplies the final SymbolData, which is sent to the listener once the superclass reports the
 * complete event received. Two Optionals hold the partial and the final data, and stopSubscribe
 * unsubscribes the final data or, failing that, the partial data.
 */
package com.rentazo.fa.data.tm.symbol.actor;

import akka.actor.ActorRef;
import akka.dispatch.OnComplete;
import akka.japi.Creator;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.actor.message.ActorMessage;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.util.SubscribeSymbols;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

import scala.concurrent.Future;

/**
 * This actor is responsible for subscribing a market symbol, then notifying the listener of the
 * result of the subscribe, by way of "CompleteSymbolKey" message or "SymbolFailure".
 * <p>
 * It is also responsible for refreshing a market symbol. It forwards orphan option data
 * for unsubscribe.
 */
public class MarketSymbolSubscriber extends AbstractSymbolSubscriber {
    /**
     * Passed unchanged into every CompleteSymbolKey this actor sends.
     */
    final AbstractCalculatorProvider.SymbolDomain symbolDomain;
    /**
     * Immutable copy of the requested field IDs, taken once at construction and sent with every
     * subscribe, resubscribes included.
     */
    final Collection<FieldID> additionalFields;
    /**
     * Final data from symbolChanged, or partial data promoted by setSymbolData; notify, reset and
     * refresh all do nothing while it is absent.
     */
    private Optional<SymbolData> symbolDataOptional = Optional.absent();
    /**
     * Result of the subscribe future; used as the unsubscribe fallback and kept as final data when
     * the symbol is overridden.
     */
    private Optional<SymbolData> symbolDataPartial = Optional.absent();
    /**
     * Set by startReSubscribe and consumed by notifySymbolComplete, so only the first completion
     * after a resubscribe is flagged as a reset; stopSubscribe clears it.
     */
    private AtomicBoolean isResubscribe = new AtomicBoolean(false);


    public MarketSymbolSubscriber(ActorRef subscriberListener, RequestSymbolKey requestSymbolKey,
                                  AbstractCalculatorProvider.SymbolDomain symbolDomain) {
        super(subscriberListener, requestSymbolKey);
        this.symbolDomain = symbolDomain;
        this.additionalFields = ImmutableSet.copyOf(requestSymbolKey.getSubscribeFieldIDs());
    }

    @Override
    public void preStart() {
        super.preStart();
    }


    @Override
    public void postStop() {
        super.postStop();
        // Both Optionals are dropped when the actor stops, so a stopped instance holds no
        // SymbolData.
        symbolDataOptional = Optional.absent();
        symbolDataPartial = Optional.absent();
    }

    @Override
    public void onReceive(Object message, ActorRef sender) {
        if (message instanceof ActorMessage) {
            ActorMessage actorMessage = (ActorMessage) message;
            switch (actorMessage.info) {
                case SYMBOL_PARTIAL:
                    // Only stored here: no listener message is sent until symbolChanged delivers
                    // final data; a null value leaves the Optional absent.
                    symbolDataPartial = Optional.fromNullable((SymbolData) actorMessage.value);
                    break;

                case SYMBOL_FAILURE:
                    handleSymbolFailure((Throwable) actorMessage.value);
                    break;

                default:
                    // Every other ActorInfo, and every non-ActorMessage below, goes to the
                    // superclass.
                    super.onReceive(message, sender);
                    break;
            }
        } else {
            super.onReceive(message, sender);
        }
    }

    @Override
    void overrideSymbolComplete(String reason) {
        // Keep the partial data, if any
        setSymbolData(symbolDataPartial.orNull());

        subscriberListener.tell(new SymbolFailure(requestSymbolKey, reason), getActorRef());
    }

    @Override
    void startReSubscribe() {
        // The flag is set before subscribing so the next notifySymbolComplete sends isReset=true.
        isResubscribe.set(true);
        startSubscribe();
    }

    @Override
    void startSubscribe() {
        super.startSubscribe();

        Future<SymbolData> subscribeFuture =
                SubscribeSymbols.fireSubscribeSymbol(requestSymbolKey, additionalFields, getExternalProxy());
        // The callback receives only this actor's ref and messages it, so the fields are never
        // touched from the dispatcher thread.
        subscribeFuture.onComplete(new NotifySymbolDataOnComplete(getActorRef()), TMSystem.system().dispatcher());
    }

    @Override
    void stopSubscribe() {
        super.stopSubscribe();
        // Prefers the final data and falls back to the partial data; with neither, the method
        // returns early, attaching no TerminateOnComplete and leaving isResubscribe as it was.
        SymbolData unsubscribeSymbolData = symbolDataOptional.or(symbolDataPartial).orNull();
        if (unsubscribeSymbolData == null) {
            StringOut.println(MarketSymbolSubscriber.class.getSimpleName() +
                    "Warning: stopSubscribe() failed.  symbolData is null.");
            return;
        }
        Future<Boolean> unsubscribeFuture =
                SubscribeSymbols.fireUnsubscribeSymbol(unsubscribeSymbolData, getExternalProxy());
        unsubscribeFuture.onComplete(new TerminateOnComplete(getActorRef()), TMSystem.system().dispatcher());
        isResubscribe.set(false);
    }

    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        super.symbolChanged(symbologyInfo, event);
        // Only events whose type equals 1 go on; other types get just the superclass handling.
        if (event.getType() != 1) {
            return;
        }
        // Overwrites the final data even if already set; a null SymbolData in the event makes it
        // absent again.
        symbolDataOptional = Optional.fromNullable(event.getSymbolData());
        if (isSymbolCompleteEventReceived()) {
            notifySymbolComplete();
        }
    }

    @Override
    public void dataRefreshed(OptionData refreshOptionData) {
        // A refresh is forwarded only when final data exists and isResolved accepts it.
        if (!symbolDataOptional.isPresent()) {
            return;
        }
        SymbolData refreshSymbolData = symbolDataOptional.get();
        if (!isResolved(refreshSymbolData)) {
            return;
        }
        // Unsubscribe orphan option data.
        SubscribeSymbols.fireUnsubscribeOrphanOptionData(refreshOptionData, getExternalProxy());

        subscriberListener.tell(
                CompleteSymbolKey.builder()
                        .requestedSymbolKey(requestSymbolKey)
                        .symbolData(refreshSymbolData)
                        .symbolDomain(symbolDomain)
                        .isReset(true)
                        .build(),
                getActorRef());
    }


    /**
     * Allow SymbolData to be null.
     */
    private void setSymbolData(SymbolData symbolData) {
        if (symbolData == null) {
            return;
        }
        // Existing final data is never replaced here, and a null argument is ignored.
        if (symbolDataOptional.isPresent()) {
            return;
        }
        // This must be non-null
        this.symbolDataOptional = Optional.of(symbolData);
        // Clearing the partial data stops stopSubscribe from falling back to it once final data
        // exists.
        this.symbolDataPartial = Optional.absent();
    }


    private void notifySymbolComplete() {
        if (!symbolDataOptional.isPresent()) {
            return;
        }
        SymbolData completeSymbolData = symbolDataOptional.get();
        if (requestSymbolKey.preCacheFields()) {
            preCacheFields(completeSymbolData);
        }
        // getAndSet consumes the flag: after startReSubscribe the first notification goes out with
        // isReset=true and a later symbolChanged sends false.
        boolean isReset = isResubscribe.getAndSet(false);
        sendSymbolComplete(completeSymbolData, isReset);
    }

    @Override
    void resetSymbol() {
        if (!symbolDataOptional.isPresent()) {
            // Without final data nothing is sent, so the listener gets no reset.
            debug.warn("Could not handle reset symbol event.  SymbolData is not present.");
            return;
        }
        SymbolData symbolData = this.symbolDataOptional.get();
        if (requestSymbolKey.preCacheFields()) {
            preCacheFields(symbolData);
        }

        // Always sent as a reset, and the resubscribe flag is left untouched.
        sendSymbolComplete(symbolData, true);
    }


    private void sendSymbolComplete(final SymbolData symbolData, boolean isReset) {
        subscriberListener.tell(CompleteSymbolKey.builder()
                        .requestedSymbolKey(requestSymbolKey)
                        .symbolData(symbolData)
                        .symbolDomain(symbolDomain)
                        .isReset(isReset)
                        .build()
                , getActorRef());
    }


    /**
     * Static, holding only the actor ref, so the callback never reads actor state from another
     * thread.
     */
    private static class NotifySymbolDataOnComplete extends OnComplete<SymbolData> {
        final ActorRef actorRef;

        public NotifySymbolDataOnComplete(ActorRef actorRef) {
            this.actorRef = actorRef;
        }

        @Override
        public void onComplete(Throwable throwable, SymbolData symbolData) throws Throwable {
            if (throwable != null) {
                actorRef.tell(ActorMessage.obtain(ActorInfo.SYMBOL_FAILURE, throwable), ActorRef.noSender());
            } else {
                if (symbolData == null) {
                    // A null success result is thrown rather than sent, so no SYMBOL_PARTIAL
                    // message reaches the actor in that case.
                    throw new NullPointerException("'NotifySymbolDataOnComplete' - Null SymbolData.");
                }
                actorRef.tell(ActorMessage.obtain(ActorInfo.SYMBOL_PARTIAL, symbolData), ActorRef.noSender());
            }
        }
    }

    /**
     * Captures the constructor arguments so the actor can be built from Props by its Creator.
     */
    public static class SymbolSubscriberCreator implements Creator<MarketSymbolSubscriber> {
        private final ActorRef listenerRef;
        private final RequestSymbolKey requestSymbolKey;
        private final AbstractCalculatorProvider.SymbolDomain symbolDomain;

        public SymbolSubscriberCreator(ActorRef listenerRef, RequestSymbolKey requestSymbolKey,
                                       AbstractCalculatorProvider.SymbolDomain symbolDomain) {
            this.listenerRef = listenerRef;
            this.requestSymbolKey = requestSymbolKey;
            this.symbolDomain = symbolDomain;
        }

        @Override
        public MarketSymbolSubscriber create() throws Exception {
            return new MarketSymbolSubscriber(listenerRef, requestSymbolKey, symbolDomain);
        }
    }
}
