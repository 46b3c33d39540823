/*
 * Runs one Akka actor per requested symbol key. It creates a subscriber child actor for the
 * primary symbol, for any hedge symbol and for any legs. It collects their CompleteSymbolKey
 * replies by domain in subscribedSymbols, then builds a SymbolGroup once every requested symbol
 * and pending future leg has arrived, and sends it to every listener. Later SYMBOL_DELTA or
 * CustomerFieldAD messages compare each symbol's attribute update times and cycle time with the
 * copies kept in deltaTimes, and resend the group when something changed or a delta was forced. A
 * subscription failure is turned into ERROR symbol data, and an error group goes to the listeners.
 */
package com.rentazo.fa.data.tm.symbol.actor;

import akka.actor.AbstractActor;
import akka.actor.ActorRef;
import akka.actor.PoisonPill;
import akka.actor.Props;
import akka.actor.UntypedAbstractActor;

import com.google.common.base.Strings;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.CustomerFieldAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.TMSystem;
import com.rentazo.fa.data.tm.actor.PathId;
import com.rentazo.fa.data.tm.actor.message.ActorInfo;
import com.rentazo.fa.data.tm.bus.ErrorMessage;
import com.rentazo.fa.data.tm.bus.ErrorTopic;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider.SymbolDomain;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.multileg.actor.TicksAwayRequestSymbols;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;
import com.rentazo.fa.data.tm.symbol.RequestSymbolKey;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.data.tm.symbol.util.FutureSpreadSymbols;
import com.rentazo.fa.data.tm.symbol.util.OrderMessageSymbols;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.util.Map;
import java.util.Set;

public class SymbolContext
        extends UntypedAbstractActor
{
    /**
     * Sentinel meaning "reset", read for a symbol with no times in deltaTimes; hasDeltaValues
     * treats it as an immediate delta, and updateDeltaTimes never stores it.
     */
    private static final int LULT_RESET = -1;
    /**
     * Filled with the failure's toString in symbolFailed, then logged, posted as a server event
     * and put on the group.
     */
    private static final String SYMBOL_ERROR_MESSAGE = "Subscription failed: %s";
    /**
     * Error text carried by groups built on normal completion.
     */
    private static final String NO_ERROR_MESSAGE = "";
    /**
     * Each index here matches the same index in each deltaTimes array, so reordering or inserting
     * ids must keep them aligned.
     */
    private static final int[] DELTA_IDS = { 116, 35, 34, 202, 3845, 3847 };
    /**
     * The key this actor serves; it is also the map key of the primary subscriber in
     * symbolSubscribers.
     */
    private final RequestSymbolKey requestSymbolKey;
    /**
     * Child subscriber actors by the key they subscribe. For an MLS request several leg keys share
     * the primary's ActorRef, so values can repeat.
     */
    private final Map<RequestSymbolKey, ActorRef> symbolSubscribers = Maps.newConcurrentMap();
    /**
     * Results received per domain; HashMultimap keeps distinct values per domain, and its total
     * size is compared with getNumSymbols to decide completion.
     */
    private final Multimap<SymbolDomain, CompleteSymbolKey> subscribedSymbols = Multimaps.synchronizedMultimap(HashMultimap.<SymbolDomain, CompleteSymbolKey>create());
    private final DebugId debug;
    /**
     * Starts true so the first delta check after the group exists resends it even if no time
     * changed; hasDeltaUpdate clears it when it uses it.
     */
    private boolean forcedDelta = true;

    /**
     * Stays null until all symbols complete or a failure builds an error group; while null, no
     * delta sends happen.
     */
    private SymbolGroup subscribedSymbolGroup = null;
    /**
     * Set by the first startSubscribe so later plain subscribes do not tell the children again.
     */
    private boolean isSubscribed = false;
    /**
     * Future leg results still awaited; completion needs it at zero or below.
     */
    private int numFutureLegsRemaining = 0;

    /**
     * Senders of subscribe and resubscribe messages; a Set, so a repeated subscribe does not
     * double deliveries.
     */
    private final Set<ActorRef> listeners = Sets.newHashSet();

    /**
     * The times of each symbol, by symbol; the slot after the DELTA_IDS slots holds its cycle
     * time. Every updateDeltaTimes call replaces that symbol's times only.
     */
    private final Map<SymbolData, long[]> deltaTimes = Maps.newIdentityHashMap();

    public SymbolContext(RequestSymbolKey requestSymbolKey)
    {
        super();
        this.debug = DebugId.fromClass(getClass()).addSymbolAttribute(requestSymbolKey).toDebugId();
        this.requestSymbolKey = requestSymbolKey;

        // The primary subscriber goes into the map first, because the MLS branch of the leg setup
        // reuses it by looking up requestSymbolKey.
        ActorRef primarySubscriber = AbstractSymbolSubscriber.createSubscriber(getContext(), getSelf(), requestSymbolKey, SymbolDomain.PRIMARY);
        symbolSubscribers.put(requestSymbolKey, primarySubscriber);
        createSubscriberForHedgeSymbolIfPresent();
        createSubscribersForLegsIfPresent();

        resetDeltaTimes();

    }

    @Override
    public void preStart()
            throws Exception
    {
        super.preStart();
        debug.start(getSelf());
    }

    @Override
    public void postStop()
            throws Exception
    {
        super.postStop();
        for (ActorRef symbolSubscriber : symbolSubscribers.values())
        {
            getContext().stop(symbolSubscriber);
        }
        listeners.clear();
        symbolSubscribers.clear();
        subscribedSymbols.clear();
        subscribedSymbolGroup = null;
        debug.stop(getSelf());
    }

    @Override
    public void onReceive(Object message)
            throws Exception
    {

        // Delta ticks are checked first and return at once, ahead of the other message types.
        if (message.equals(ActorInfo.SYMBOL_DELTA))
        {
            symbolDelta();
            return;
        }
        if (message.equals(ActorInfo.SYMBOL_SHUTDOWN))
        {
            shutdown();
        }
        else if (message.equals(ActorInfo.SYMBOL_SUBSCRIBE))
        {
            subscribe();
        }
        else if (message.equals(ActorInfo.SYMBOL_RESUBSCRIBE))
        {
            subscribe(true);
        }
        else if (message.equals(ActorInfo.SYMBOL_UNSUBSCRIBE))
        {
            unsubscribe();
        }
        else if (message instanceof TicksAwayRequestSymbols)
        {
            forwardTicksAway((TicksAwayRequestSymbols) message);
        }
        else if (message instanceof CompleteSymbolKey)
        {
            symbolComplete((CompleteSymbolKey) message);
        }
        else if (message instanceof AbstractSymbolSubscriber.SymbolFailure)
        {
            symbolFailed((AbstractSymbolSubscriber.SymbolFailure) message);
        }
        else if (message instanceof CustomerFieldAD)
        {
            // Forces a resend even when no tracked time changed, as long as a group and a PRIMARY
            // result exist.
            forcedDelta = true;
            symbolDelta();
        }
        else
        {
            unhandled(message);
        }
    }

    // Send the subscribed symbol group to all listeners when a delta is detected or forced
    private void symbolDelta()
    {
        // Nothing is sent before completion; symbolComplete sends the first group itself.
        if (subscribedSymbolGroup == null)
        {
            return;
        }
        if (hasDeltaUpdate())
        {
            for (final ActorRef listenerRef : listeners)
            {
                listenerRef.tell(subscribedSymbolGroup, getSelf());
            }
        }
    }

    private void shutdown()
    {
        // Copying into a set means a subscriber shared by several keys gets one shutdown message.
        final Set<ActorRef> subscribers = ImmutableSet.copyOf(symbolSubscribers.values());
        for (final ActorRef subscriber : subscribers)
        {
            subscriber.tell(ActorInfo.SYMBOL_SHUTDOWN, getSelf());
        }

        // The PoisonPill is queued behind messages already in the mailbox; postStop then stops the
        // children.
        getSelf().tell(PoisonPill.getInstance(), ActorRef.noSender());
    }

    private void subscribe()
    {
        subscribe(false);
    }

    private void subscribe(boolean forceSubscribe)
    {
        final ActorRef listenerRef = getSender();
        if (listenerRef == null)
        {
            debug.warn("<subscribe> Null listener/sender.");
            return;
        }

        listeners.add(listenerRef);

        // The local result is true only when children were already subscribed and no resubscribe
        // was asked for. Otherwise the group arrives later through symbolComplete, which sends it
        // to every listener, this one included.
        boolean isSubscribed = startSubscribe(forceSubscribe);
        if (isSubscribed && subscribedSymbolGroup != null)
        {
            listenerRef.tell(subscribedSymbolGroup, getSelf());
            // Records current times after this send, so the next delta check only fires for later
            // changes.
            forceUpdateDeltaTimes();
        }
    }

    private void unsubscribe()
    {
        final ActorRef listenerRef = getSender();
        if (listenerRef == null)
        {
            debug.warn("<unsubscribe> Null listener/sender.");
            return;
        }
        listeners.remove(listenerRef);
    }

    private void forwardTicksAway(TicksAwayRequestSymbols ticksAwayRequestSymbols)
    {
        // The ticks-away request rebuilds a key to find its child; forward keeps the original
        // sender, so the child replies to the requester.
        RequestSymbolKey requestSymbolKey = ticksAwayRequestSymbols.createRequestSymbolKey();
        ActorRef orderSubscriber = symbolSubscribers.get(requestSymbolKey);

        if (orderSubscriber != null)
        {
            orderSubscriber.forward(ticksAwayRequestSymbols, getContext());
        }
        else
        {
            debug.error("Could not find SubscribeActor for SymbolKey " + requestSymbolKey.toString());
        }
    }

    private boolean startSubscribe(boolean forceResubscribe)
    {
        if (isSubscribed && !forceResubscribe) // Child actors (subscribers) are already subscribed
        {
            forcedDelta = subscribedSymbolGroup == null; // Force a delta if no subscribed symbols and isSubscribed
            return true;
        }

        // Dropping results and the group makes the completion path rebuild the group from fresh
        // replies.
        if (forceResubscribe)
        {
            subscribedSymbols.clear();
            subscribedSymbolGroup = null;
        }

        isSubscribed = true;

        final Set<ActorRef> subscribers = ImmutableSet.copyOf(symbolSubscribers.values());

        for (final ActorRef subscriber : subscribers)
        {
            // Each distinct child is told once, with the message matching the requested mode.
            subscriber.tell(forceResubscribe ? ActorInfo.SYMBOL_RESUBSCRIBE : ActorInfo.SYMBOL_SUBSCRIBE, getSelf());
        }
        // False tells the caller to wait for symbolComplete rather than send a group now.
        return false;
    }

    private void createSubscriberForHedgeSymbolIfPresent()
    {
        // An empty hedge symbol means the request has no hedge.
        String hedgeSymbolKey = requestSymbolKey.getHedgeSymbol();
        if (hedgeSymbolKey.isEmpty())
        {
            return;
        }

        // do not add any legs for hedge key
        RequestSymbolKey hedgeSymbolRequestKey = RequestSymbolKey.builder().primarySymbol(requestSymbolKey.getHedgeSymbol()).build();
        // The HEDGE domain tags this child's results so they are stored apart from the primary
        // ones.
        final ActorRef hedgeSubscriber = AbstractSymbolSubscriber.createSubscriber(getContext(), getSelf(), hedgeSymbolRequestKey, SymbolDomain.HEDGE);
        symbolSubscribers.put(hedgeSymbolRequestKey, hedgeSubscriber);
    }

    private void createSubscribersForLegsIfPresent()
    {
        // Only requests with leg symbols get leg subscribers.
        if (!isSyntheticSymbolRequestKey(requestSymbolKey))
        {
            return;
        }

        Iterable<RequestSymbolKey> legRequestSymbolKeys = RequestSymbolKey.createLegSymbolRequestKeysMultileg(requestSymbolKey);

        for (RequestSymbolKey legSymbolRequestKey : legRequestSymbolKeys)
        {
            // Skips a leg key that is already mapped, such as a repeated leg.
            if (symbolSubscribers.containsKey(legSymbolRequestKey))
            {
                continue;
            }

            if (!requestSymbolKey.isMLS())
            {
                // Each non-MLS leg gets its own child that reports under the LEG domain.
                final ActorRef legSymbolSubscriber = AbstractSymbolSubscriber.createSubscriber(getContext(), getSelf(), legSymbolRequestKey, SymbolDomain.LEG);
                symbolSubscribers.put(legSymbolRequestKey, legSymbolSubscriber);
            }
            else
            // Reuse the PRIMARY symbol's subscriber for this leg
            {
                final ActorRef primarySymbolSubscriber = symbolSubscribers.get(requestSymbolKey);
                symbolSubscribers.put(legSymbolRequestKey, primarySymbolSubscriber);
            }

        }
    }

    // True if a delta is forced or any subscribed symbol's tracked values have changed
    private boolean hasDeltaUpdate()
    {
        if (subscribedSymbolGroup == null)
        {
            return false;
        }

        // Without a PRIMARY result nothing is sent, and a pending forced delta stays set for a
        // later check.
        if (!subscribedSymbols.containsKey(SymbolDomain.PRIMARY))
        {
            return false;
        }

        if (forcedDelta)
        {
            forcedDelta = false;
            return true;
        }
        // An exception while comparing is printed and treated as no delta.
        try
        {
            return checkHasSymbolDeltaValues();
        }
        catch (Exception e)
        {
            StringOut.printException(e);
        }
        return false;
    }

    private void symbolComplete(CompleteSymbolKey completeSymbolKey)
    {
        final RequestSymbolKey requestedSymbolKey = completeSymbolKey.getRequestedSymbolKey();

        final ActorRef subscriber = symbolSubscribers.get(requestedSymbolKey);
        // A missing subscriber is only logged; the result is still recorded below.
        if (subscriber == null)
        {
            debug.warn("'symbolComplete' Could not find ActorRef \"subscriber\" for CompleteSymbolKey = " + completeSymbolKey);
        }

        final SymbolDomain symbolDomain = completeSymbolKey.getSymbolDomain();
        final SymbolData symbolData = completeSymbolKey.getSymbolData();

        // Handle complete SymbolData type
        boolean isNewComplete = subscribedSymbols.put(symbolDomain, completeSymbolKey);
        if (isNewComplete)
        {
            if (symbolDomain == SymbolDomain.PRIMARY)
            {
                // A new PRIMARY clears every symbol's times and records only the primary's, so the
                // other symbols read as reset and trigger a delta on the next check.
                resetDeltaTimes();
                updateDeltaTimes(symbolData);
            }
            else if (symbolDomain == SymbolDomain.LEG)
            {
                numFutureLegsRemaining--;
            }
            // For non-HEDGE data, this replaces the count only when the data is a non-synthetic
            // head future. Otherwise the current value, including the decrement above, is kept.
            // For example, 3 pending legs become 2 after a LEG completes.
            if (symbolDomain != SymbolDomain.HEDGE)
            {
                numFutureLegsRemaining = subscribeToFutureLegs(symbolData);
            }
        }
        else
        {
            // A repeated key flagged as reset clears all times, records this symbol's times and
            // forces the next delta check to resend.
            if (completeSymbolKey.isReset())
            {
                resetDeltaTimes();
                updateDeltaTimes(symbolData);
                forcedDelta = true;
            }
            else
            {
                if (symbolDomain == SymbolDomain.HEDGE)
                {
                    // Replacing rather than adding keeps at most one HEDGE entry, which the
                    // getOnlyElement call in createSubscribedSymbolGroup needs.
                    subscribedSymbols.removeAll(SymbolDomain.HEDGE);
                    subscribedSymbols.put(SymbolDomain.HEDGE, completeSymbolKey);
                }
            }
        }

        // Init subscribedSymbolGroup once all complete SymbolData has been received
        if (subscribedSymbolGroup == null && isAllSymbolsComplete())
        {
            updateDeltaTimes(symbolData);
            subscribedSymbolGroup = createSubscribedSymbolGroup();

            if (subscribedSymbolGroup != null)
            {
                // The group carries the reset flag of the key that completed it.
                subscribedSymbolGroup.setIsReset(completeSymbolKey.isReset());
                for (final ActorRef listenerRef : listeners)
                {
                    listenerRef.tell(subscribedSymbolGroup, getSelf());
                }
            }
            else if (!listeners.isEmpty())
            {
                debug.errorFormat("Could not create 'subscribedSymbolGroup' due to an unknown error.  Unable to send " +
                        "'symbol complete' to %d listener(s).  Listeners affected... %s", listeners.size(), listeners
                        .toString());
            }
        }
    }

    private boolean isAllSymbolsComplete()
    {

        final int numSubscribedSymbols = subscribedSymbols.size();
        final int numRequestedSymbols = requestSymbolKey.getNumSymbols();

        // For example, 3 requested symbols with 2 stored entries leave 1 remaining, so this
        // returns false. Extra entries, such as an error PRIMARY beside a real one, make the value
        // negative, which still counts as complete.
        int numSymbolsRemaining = numRequestedSymbols - numSubscribedSymbols;

        return numSymbolsRemaining <= 0 && numFutureLegsRemaining <= 0;
    }

    private int subscribeToFutureLegs(SymbolData primarySymbolData)
    {
        // A request that is itself a future option spread leg gets no further legs.
        if (requestSymbolKey.isFutureOptionSpreadLeg())
        {
            return numFutureLegsRemaining;
        }
        if (primarySymbolData == null)
        {
            return numFutureLegsRemaining;
        }
        // Only a non-synthetic head future contract gets leg subscriptions
        if (!FutureSpreadSymbols.isFutureNonSyntheticHead(primarySymbolData))
        {
            return numFutureLegsRemaining;
        }

        final Iterable<RequestSymbolKey> symbolRequestKeys = RequestSymbolKey.createLegSymbolRequestKeysFuture(primarySymbolData, requestSymbolKey.preCacheFields());

        for (final RequestSymbolKey futureSymbolRequestKey : symbolRequestKeys)
        {
            if (symbolSubscribers.containsKey(futureSymbolRequestKey))
            {
                continue;
            }

            final ActorRef futureSpreadSymbolSubscriber = AbstractSymbolSubscriber.createSubscriber(getContext(), getSelf(), futureSymbolRequestKey, SymbolDomain.LEG);
            symbolSubscribers.put(futureSymbolRequestKey, futureSpreadSymbolSubscriber);
            // Told to subscribe at once, because startSubscribe has already run and will not tell
            // children added later.
            futureSpreadSymbolSubscriber.tell(ActorInfo.SYMBOL_SUBSCRIBE, getSelf());
        }
        // Counts every generated key, including ones skipped as already present; for example, 4
        // keys with 1 already mapped return 4.
        return Iterables.size(symbolRequestKeys);
    }

    private boolean checkHasSymbolDeltaValues()
    {
        // Each symbol is compared with its own times. anyMatch stops at the first symbol with a
        // delta, so only that symbol's times are recorded.
        return subscribedSymbols.values().stream().map(k -> k.getSymbolData()).anyMatch(s -> hasDeltaValues(s));
    }

    private SymbolGroup createSubscribedSymbolGroup()
    {
        return createSubscribedSymbolGroup(NO_ERROR_MESSAGE);
    }

    private SymbolGroup createSubscribedSymbolGroup(String errorMessage)
    {
        if (!subscribedSymbols.isEmpty() && subscribedSymbols.containsKey(SymbolDomain.PRIMARY))
        {
            Iterable<CompleteSymbolKey> primarySymbols = subscribedSymbols.get(SymbolDomain.PRIMARY);

            CompleteSymbolKey primarySymbol;

            if (Iterables.isEmpty(primarySymbols))
            {
                StringOut.println("No PRIMARY symbol for " + requestSymbolKey.toString());
                return null;
            }
            // Several PRIMARY entries appear after symbolFailed adds error entries beside earlier
            // ones. The first entry whose resolved key lacks ERROR is taken, or null when every
            // entry has it.
            if (Iterables.size(primarySymbols) > 1)
            {
                StringBuilder builder = new StringBuilder("Multiple PRIMARY symbols for ");
                builder.append(requestSymbolKey.toString());
                builder.append("\n");
                for (CompleteSymbolKey csk : primarySymbols)
                {
                    builder.append("\t");
                    builder.append(csk.toString());
                    builder.append("\n");
                }
                debug.warn(builder.toString());
                Iterable<CompleteSymbolKey> nonErrorSymbols = Iterables.filter(primarySymbols, symbolKey -> {
                    return !symbolKey.getResolvedSymbolKey().contains("ERROR");
                });

                primarySymbol = Iterables.getFirst(nonErrorSymbols, null);
            }
            else
            {
                // Exactly one PRIMARY entry is present on this path.
                primarySymbol = Iterables.getOnlyElement(subscribedSymbols.get(SymbolDomain.PRIMARY));
            }

            final SymbolGroup.Builder builder = new SymbolGroup.Builder(requestSymbolKey).primary(primarySymbol).errorMessage(errorMessage);

            // Guava's getOnlyElement with a default returns null for no hedge and throws if more
            // than one is stored.
            final CompleteSymbolKey hedgeSymbolData = Iterables.getOnlyElement(subscribedSymbols.get(SymbolDomain.HEDGE), null);
            if (hedgeSymbolData != null)
            {
                builder.hedge(hedgeSymbolData);
            }

            // Passes all LEG entries; with none, the group gets an empty collection.
            builder.legs(subscribedSymbols.get(SymbolDomain.LEG));

            return builder.build();
        }
        StringOut.println("subscribedSymbols does not contain a PRIMARY SymbolDomain");
        return null;
    }

    private boolean hasDeltaValues(final SymbolData symbolData)
    {
        boolean hasDelta = false;
        // Null when this symbol has no recorded times, for example after a reset. The map compares
        // by identity, so a different SymbolData object counts as unrecorded.
        final long[] times = deltaTimes.get(symbolData);

        try
        {
            for (int i = 0; i < DELTA_IDS.length; i++) // Cycle through DELTA_IDS order for values
            {
                int attrId = DELTA_IDS[i];
                final SymbolAttributeData attr = symbolData.getAttribute(attrId);

                // Missing, unnamed or errored attributes are skipped and never trigger a delta.
                if (!isValidSAD(attr))
                {
                    continue;
                }

                long prevPriceUpdateTime = times == null ? LULT_RESET : times[i];

                if (prevPriceUpdateTime == LULT_RESET)
                {
                    hasDelta = true; // Delta times were reset, trigger a delta
                    break;
                }

                long currentPriceUpdateTime = attr.getLastUpdateLocalTime();

                // For example, a recorded 1000 and a current 1500 is a delta, while a current 0 is
                // ignored whatever was recorded.
                if (currentPriceUpdateTime > 0 &&
                        currentPriceUpdateTime != prevPriceUpdateTime)
                {
                    hasDelta = true;
                    break;
                }
            }

            if (!hasDelta)
            {
                // The cycle time is checked only when no attribute fired. With no recorded times
                // it is compared against -1, so any positive cycle time counts as a delta.
                long newCycleTime = symbolData.getCycleTime();
                if (newCycleTime > 0 && newCycleTime != (times == null ? LULT_RESET : times[DELTA_IDS.length]))
                {
                    hasDelta = true;
                }
            }

            if (hasDelta)
            {
                // Recording the new times stops the same change from firing again on the next
                // tick.
                updateDeltaTimes(symbolData);
            }
        }
        catch (Exception ex)
        {
            // Errors are logged, and the flag is returned as it stood when the exception happened.
            debug.error(ex.getMessage());
            StringOut.printException(ex);
        }
        return hasDelta;
    }

    /**
     * Test to see if two doubles are equal when rounded to 4 decimal places
     *
     * @param oldValue old value to compare
     * @param newValue new value to compare
     */
    boolean compareAttributeDoubles(double oldValue, double newValue)
    {
        final double dOld = Util.strictRound(oldValue, 4);
        final double dNew = Util.strictRound(newValue, 4);

        // Double.equals is used rather than ==, so two NaN results count as equal while 0.0 and
        // -0.0 do not.
        return Double.valueOf(dOld).equals(dNew);
    }

    private void symbolFailed(AbstractSymbolSubscriber.SymbolFailure symbolFailure)
    {
        // This is the failed key, which may be a hedge or leg key rather than this actor's own
        // key.
        RequestSymbolKey requestSymbolKey = symbolFailure.requestSymbolKey;
        ActorRef subscriber = symbolSubscribers.get(requestSymbolKey);
        if (subscriber == null)
        {
            debug.warn("Could not find ActorRef \"subscriber\" for RequestSymbolKey = " + requestSymbolKey + " on " +
                    "event " + ActorInfo.SYMBOL_FAILURE);
        }

        for (SymbolDomain symbolDomain : SymbolDomain.values())
        {
            // Only domains for which the failed key has a symbol string get an error entry.
            String symbolString = requestSymbolKey.getSymbolDomainString(symbolDomain);
            if (!Strings.isNullOrEmpty(symbolString))
            {
                SymbolData errorSymbolData = SymbolDataFactory.newInstance(
                        "ERROR~" + symbolString + "~" + symbolFailure.reason,
                        false,
                        UserData.getMasterUser());
                // Marked complete so the error entry stands in for a finished result.
                errorSymbolData.setRequestComplete(true);

                CompleteSymbolKey completeSymbolKey = CompleteSymbolKey.builder()
                        .requestedSymbolKey(requestSymbolKey)
                        .symbolData(errorSymbolData)
                        .symbolDomain(symbolDomain)
                        .build();
                // This is added beside any earlier results, so PRIMARY can end up holding several
                // entries. A HEDGE entry replaces the earlier one.
                if (symbolDomain == SymbolDomain.HEDGE)
                {
                    subscribedSymbols.removeAll(SymbolDomain.HEDGE);
                }
                subscribedSymbols.put(symbolDomain, completeSymbolKey);
            }
        }

        // Clearing times makes every symbol read as reset on the next delta check.
        resetDeltaTimes();
        // Zeroing the leg count stops completion from waiting on future legs after a failure.
        numFutureLegsRemaining = 0;

        String errorMessage = String.format(SYMBOL_ERROR_MESSAGE, symbolFailure.toString());
        debug.error(errorMessage);

        ServerMessageEvent event = new ServerMessageEvent(getSelf(),
                                                          8,
                                                          11,
                                                          30,
                                                          errorMessage);
        EventRegistry.postEvent("ServerMessage", event);

        if (!errorMessage.contains("Resolve error. %s"))
        {
            TMSystem.errorBus().publish(ErrorMessage.create(ErrorTopic.SYMBOL_DATA, errorMessage));
        }

        // The group is rebuilt with the error text, replacing any group already sent.
        subscribedSymbolGroup = createSubscribedSymbolGroup(errorMessage);

        SymbolGroup sendSymbolGroup = subscribedSymbolGroup;
        if (sendSymbolGroup == null)
        {
            if (Strings.isNullOrEmpty(requestSymbolKey.getPrimarySymbol()))
            {
                // A key with no primary symbol gets a placeholder one, so the empty group still
                // names a symbol.
                requestSymbolKey = RequestSymbolKey.builder().primarySymbol("~No Symbol~").build();
            }
            sendSymbolGroup = SymbolGroup.builder(requestSymbolKey).build();
        }

        // Every listener gets either the error group or the empty fallback group.
        for (final ActorRef listenerRef : listeners)
        {
            listenerRef.tell(sendSymbolGroup, getSelf());
        }
    }

    private void resetDeltaTimes()
    {
        deltaTimes.clear();
    }

    private void forceUpdateDeltaTimes()
    {
        subscribedSymbols.values().stream().map(k -> k.getSymbolData()).forEach(s -> updateDeltaTimes(s));
    }

    private void updateDeltaTimes(final SymbolData symbolData)
    {
        // One slot per DELTA_IDS entry plus a final slot for the cycle time.
        final long[] times = new long[DELTA_IDS.length + 1];
        for (int i = 0; i < DELTA_IDS.length; i++) // Cycle through DELTA_IDS order for values
        {
            // A slot stays 0 when the attribute is invalid, has a null value or has no positive
            // update time.
            long lastTime = 0;
            final SymbolAttributeData attr = symbolData.getAttribute(DELTA_IDS[i]);
            if (isValidSAD(attr))
            {
                Object value = attr.getValue();
                if (value != null)
                {
                    long attrUpdateTime = attr.getLastUpdateLocalTime();
                    if (attrUpdateTime > 0)
                    {
                        lastTime = attrUpdateTime;
                    }
                }
            }
            times[i] = lastTime;
        }

        times[DELTA_IDS.length] = symbolData.getCycleTime();
        // Replaces only this symbol's entry, keyed by object identity.
        deltaTimes.put(symbolData, times);
    }

    private boolean isValidSAD(SymbolAttributeData sad)
    {
        // Valid means present, named and reporting error code 0.
        return sad != null && sad.getName() != null && sad.getError() == 0;
    }

    static boolean isSyntheticSymbolRequestKey(RequestSymbolKey symbolRequestKey)
    {
        // A key counts as synthetic whenever it lists at least one leg symbol.
        return !(Iterables.isEmpty(symbolRequestKey.getLegSymbols()));
    }

    public static ActorRef create(AbstractActor.ActorContext parentSuperviser, RequestSymbolKey requestSymbolKey)
    {
        // The actor name is derived from the class and the key. Akka requires unique names among
        // siblings, so a second context for the same key under the same parent fails.
        final String actorId = PathId.fromClass(SymbolContext.class).withSymbol(requestSymbolKey).toAkkaUniqueId();
        return parentSuperviser.actorOf(Props.create(SymbolContext.class, requestSymbolKey), actorId);
    }

    public static String getSymbolContextKey(OrderMessage message)
    {
        // Orders are matched to a context by their primary symbol.
        return OrderMessageSymbols.getPrimarySymbol(message);
    }
}
