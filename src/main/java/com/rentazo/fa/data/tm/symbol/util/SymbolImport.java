/*
 * Subscribes a list of symbol strings through the actor system's symbol provider and waits for one
 * SymbolGroup reply per distinct request key. The constructor turns the strings into request keys
 * and builds a set of keys still awaited. subscribe or subscribeAll sends one request from a
 * private Inbox and removes keys from that set as replies arrive. unsubscribe sends a clear
 * request and stops the Inbox actor. The waiting set is only ever shrunk, so one instance serves a
 * single subscription pass, and getSymbolDataOnComplete runs subscribeAll and then unsubscribe as
 * one call.
 */
package com.rentazo.fa.data.tm.symbol.util;

import akka.actor.ActorRef;
import akka.actor.Inbox;
import akka.actor.PoisonPill;

import com.google.common.base.Strings;
import com.google.common.collect.ForwardingList;
import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.collections.ArrayIndexList;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.symbol.request.RequestSymbols;
import com.rentazo.util.StringOut;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BiConsumer;
import java.util.stream.Collectors;

import org.eclipse.collections.api.block.procedure.primitive.IntProcedure;
import org.eclipse.collections.api.list.primitive.IntList;
import org.eclipse.collections.api.list.primitive.MutableIntList;
import org.eclipse.collections.impl.factory.primitive.IntLists;

import scala.concurrent.duration.Duration;
import scala.concurrent.duration.FiniteDuration;

/**
 * Convenience class for managing the lifecycle of subscribed symbols.
 *
 */
public class SymbolImport extends ForwardingList<RequestSymbolKey> {

    /**
     * Default for subscribeTimeout, which bounds each receive and, in subscribe, also the time
     * allowed between processed replies.
     */
    private static final FiniteDuration SUBSCRIBE_TIMEOUT = Duration.create(15, TimeUnit.SECONDS);
    private static final FiniteDuration UNSUBSCRIBE_TIMEOUT = Duration.create(5, TimeUnit.SECONDS);

    private final DebugId debug = DebugId.fromClass(this).showHashCode(this).toDebugId();

    private final Inbox inbox;
    /**
     * Request keys in the order of the input strings after empties are dropped; a position here is
     * the index passed to consumers and the order of the subscribeAll result, and equal keys may
     * appear more than once.
     */
    private final ArrayIndexList<RequestSymbolKey> requestKeys;
    /**
     * Distinct keys still without a reply, ordered by primary symbol so the timeout message lists
     * them sorted; replies are matched and removed by equality, so equal keys from repeated
     * symbols collapse to one entry here.
     */
    private final LinkedHashSet<RequestSymbolKey> waitingKeys;

    private FiniteDuration subscribeTimeout = SUBSCRIBE_TIMEOUT;
    private FiniteDuration unsubscribeTimeout = UNSUBSCRIBE_TIMEOUT;

    public SymbolImport(final Collection<String> symbolStrings) { this(symbolStrings, true); }

    public SymbolImport(final Collection<String> symbolStrings, boolean preCacheFields) {

        // Null and empty strings are skipped, so indexes refer to positions among the remaining
        // strings: for ["A", "", "B"] the key for B has index 1.
        requestKeys = symbolStrings.stream()
            .filter(s -> !Strings.isNullOrEmpty(s))
            .map(s -> RequestSymbolKey.builder().primarySymbol(s).preCacheFields(preCacheFields).build())
            .collect(Collectors.collectingAndThen(Collectors.toList(), ArrayIndexList::new));

        waitingKeys = requestKeys.stream()
            .sorted((a, b) -> a.getPrimarySymbol().compareTo(b.getPrimarySymbol()))
            .collect(Collectors.toCollection(LinkedHashSet::new));

        // The inbox lives in the shared actor system and stays alive until unsubscribe sends it a
        // PoisonPill.
        inbox = Inbox.create(TMSystem.system());
    }

    public void setSubscribeTimeout(long millis) { subscribeTimeout = FiniteDuration.create(millis, TimeUnit.MILLISECONDS); }

    public void setUnsubscribeTimeout(long millis) { unsubscribeTimeout = FiniteDuration.create(millis, TimeUnit.MILLISECONDS); }

    /**
     * Calls consumer once per index matching each newly answered key, on the calling thread, and
     * throws TimeoutException naming the keys that never arrived.
     */
    public void subscribe(final BiConsumer<Integer, SymbolData> consumer) throws TimeoutException {

        debug.infoFormat("Subscribing to all symbols.  Requested Size: %d, Waiting Size: %d", requestKeys.size(), waitingKeys.size());
        inbox.send(TMSystem.symbolProvider(), RequestSymbols.subscribeRequest(inbox.getRef(), requestKeys));

        long totalTime = 0L;
        long loopTimeout = subscribeTimeout.toMillis();
        long startTime = System.currentTimeMillis();

        // startTime is moved to the moment of each processed reply below, so the loop ends once
        // loopTimeout passes without a new key arriving, not after loopTimeout in total;
        // unexpected or repeated replies do not move it.
        while (loopTimeout > (System.currentTimeMillis() - startTime) && !waitingKeys.isEmpty()) {

            // Inbox.receive throws TimeoutException when nothing arrives within subscribeTimeout,
            // which ends the method before the final check.
            Object subscribeReply = inbox.receive(subscribeTimeout);
            if (!(subscribeReply instanceof SymbolGroup)) {
                debug.errorFormat("Expected type %s but received %s ", SymbolGroup.class.getSimpleName(), String.valueOf(subscribeReply));
                continue;
            }

            SymbolGroup symbolGroup = (SymbolGroup)subscribeReply;
            RequestSymbolKey symbolKey = symbolGroup.getRequestSymbolKey();

            /*
             * Remove key from waitingKeys.  If it's not removed, then a SymbolGroup
             * for this key was already received.
             */
            boolean isRemoved = waitingKeys.remove(symbolKey);
            // A repeated reply for an already answered key is skipped so the consumer sees each
            // index once.
            if (!isRemoved) { continue; }

            // One key can sit at several indexes when equal keys were built from a repeated
            // symbol, e.g. for ["A", "B", "A"] a reply for A is delivered to indexes 0 and 2.
            List<Integer> indexes = requestKeys.allIndexOf(symbolKey);
            if (indexes.isEmpty()) {
                debug.warn("Index not found for " + symbolKey);
                continue;
            }

            SymbolData symbolData = symbolGroup.getPrimarySymbolKey().getSymbolData();
            indexes.forEach(i -> {
                consumer.accept(i, symbolData);
                // The log shows a 1-based position while the consumer receives the 0-based index.
                debug.infoFormat("Received index=%d, symbol=%s, #waiting=%d", i.intValue()+1, symbolData.toString(), waitingKeys.size());
            });

            long currentTime = System.currentTimeMillis();
            long deltaTime = currentTime - startTime;
            startTime = currentTime;
            // totalTime sums the gaps between processed replies and is reported only in the
            // timeout message.
            totalTime += deltaTime;
        }

        if (!waitingKeys.isEmpty()) {
            throw new TimeoutException("Import Time: " + totalTime + " milliseconds.  Did not receive symbols for " + waitingKeys.toString());
        }
    }

    /**
     * Waits with no overall limit until every key is answered, though each receive still throws
     * TimeoutException after subscribeTimeout of silence; returns symbol data in request order.
     */
    public List<SymbolData> subscribeAll() throws TimeoutException {

        // Slot i holds the reply for requestKeys index i; unanswered slots stay null.
        SymbolGroup[] completeSymbolGroups = new SymbolGroup[requestKeys.size()];

        debug.infoFormat("Subscribing to all symbols.  Requested Size: %d, Waiting Size: %d", requestKeys.size(), waitingKeys.size());
        inbox.send(TMSystem.symbolProvider(), RequestSymbols.subscribeRequest(inbox.getRef(), requestKeys));

        while(!waitingKeys.isEmpty()) {

            Object subscribeReply = inbox.receive(subscribeTimeout);
            if (!(subscribeReply instanceof SymbolGroup)) {
                debug.errorFormat("Expected type %s but received %s ", SymbolGroup.class.getSimpleName(), String.valueOf(subscribeReply));
                // An unexpected message ends the wait at once instead of being skipped, leaving
                // the remaining slots empty.
                break;
            }

            SymbolGroup symbolGroup = (SymbolGroup)subscribeReply;
            RequestSymbolKey symbolKey = symbolGroup.getRequestSymbolKey();

            /*
             * Remove key from waitingKeys.  If it's not removed, then a SymbolGroup
             * for this key was already received.
             */
            boolean isRemoved = waitingKeys.remove(symbolKey);
            if (!isRemoved) {
                debug.info("Received symbolKey " + symbolKey + " has already been removed from waitingKeys.");
                // A repeated reply for an already answered key is skipped.
                continue;
            }

            // Every index equal to the key gets the same group, so a repeated input symbol appears
            // once per occurrence in the result.
            IntList indexes = allIndexOf(symbolKey, requestKeys);
            if (indexes.isEmpty()) {
                debug.warn("Index not found for " + symbolKey);
            }

            /*
             * Place completed SymbolGroup in reply list
             */
            indexes.forEach((IntProcedure & Serializable) i -> completeSymbolGroups[i] = symbolGroup);
        }

        // Null slots are dropped, so after an early break the returned list can be shorter than
        // the request and its positions no longer line up with requestKeys.
        return Arrays.stream(completeSymbolGroups)
            .filter(Objects::nonNull)
            .map(s -> s.getPrimarySymbolKey().getSymbolData())
            .collect(ImmutableList.toImmutableList());
    }

    /**
     * All messages other than the acknowledgement are discarded. The inbox actor is stopped even
     * if receive throws a TimeoutException.
     */
    public void unsubscribe() throws TimeoutException {

        /* Unsubscribe and clean up */
        inbox.send(TMSystem.symbolProvider(), RequestSymbols.clearRequest(inbox.getRef()));

        try {
            // Each receive waits up to unsubscribeTimeout and the comparison is by identity, so
            // the loop ends either at the acknowledgement or with a TimeoutException when no
            // message comes in time.
            Object ack = inbox.receive(unsubscribeTimeout);
            while (ack != ActorInfo.SYMBOL_UNSUBSCRIBE_ACK) {
                ack = inbox.receive(unsubscribeTimeout);
            }

            if (ack == null || ack != ActorInfo.SYMBOL_UNSUBSCRIBE_ACK) {
                StringOut.println("[getSymbolDataOnComplete] Error: Unsubscribe failed.  Expected " + ActorInfo.SYMBOL_UNSUBSCRIBE_ACK + " but received " + ack);
            }
        } finally {
            inbox.getRef().tell(PoisonPill.getInstance(), ActorRef.noSender());
        }
    }

    /**
     * Returns the indices of all occurrences of the specified element in
     * this list, or an empty list if this list does not contain the element.
     */
    private static IntList allIndexOf(Object findObj, List<?> objects) {

        // Linear scan using Objects.equals, so a null findObj matches null elements; the returned
        // list is immutable.
        MutableIntList builder = IntLists.mutable.empty();

        for (int i = 0; i < objects.size(); i++) {
            if (Objects.equals(findObj, objects.get(i))) {
                builder.add(i);
            }
        }

        return builder.toImmutable();
    }

    /**
     * Builds a fresh instance with field pre-caching on, since an instance serves one pass;
     * unsubscribe runs in finally so the inbox is stopped whether subscribeAll returns or throws.
     */
    public static List<SymbolData> getSymbolDataOnComplete(Collection<String> symbolStrings)
        throws TimeoutException {

        SymbolImport onComplete = new SymbolImport(symbolStrings);
        try {
            return onComplete.subscribeAll();
        } finally {
            onComplete.unsubscribe();
        }
    }

    @Override
    protected List<RequestSymbolKey> delegate() {
        // List methods inherited from ForwardingList act on requestKeys, so callers see the keys
        // in request order.
        return requestKeys;
    }
}
