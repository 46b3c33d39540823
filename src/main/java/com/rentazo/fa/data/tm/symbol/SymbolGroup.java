/*
 * Groups the symbol keys resolved for one requested symbol, which are an optional primary, an
 * optional hedge and any legs. It answers which key an order message should use and whether the
 * symbol data behind those keys has finished loading. The builder collects the keys, and the
 * constructor indexes the legs by request key and marks a part complete up front when it has
 * nothing to wait on. isSymbolComplete checks the primary, hedge and legs in turn, and each check
 * latches its own flag once it is done or once five seconds have passed since construction. Mock
 * groups start fully complete and count as empty.
 */
package com.rentazo.fa.data.tm.symbol;

import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider.SymbolDomain;
import com.rentazo.fa.data.tm.debug.DebugId;
import com.rentazo.fa.data.tm.multileg.Multilegs;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import scala.concurrent.duration.FiniteDuration;

public class SymbolGroup implements Serializable
{
    private static final long serialVersionUID = -8732069886839542422L;

    /**
     * A single shared immutable empty multimap is used for every group without legs, so those
     * groups do not each build their own.
     */
    static final Multimap<RequestSymbolKey, CompleteSymbolKey> NO_LEGS = ImmutableListMultimap.of();
    /**
     * This is the limit on waiting for a primary or leg request; past it the request is treated as
     * complete and a warning is logged.
     */
    private static final FiniteDuration IS_REQUEST_COMPLETE_TIMEOUT = new FiniteDuration(5, TimeUnit.SECONDS);

    /**
     * Sentinel compared against a primary key's symbol data; a primary holding it counts as
     * already complete because there is nothing to request.
     */
    public static final SymbolData EMPTY_SYMBOL = SymbolDataFactory.newInstance("");
    /**
     * These fallback keys carry only a domain and are returned instead of null when the group
     * lacks that part.
     */
    public static final CompleteSymbolKey EMPTY_PRIMARY_SYMBOL_KEY = CompleteSymbolKey.builder().symbolDomain(SymbolDomain.PRIMARY).build();
    public static final CompleteSymbolKey EMPTY_HEDGE_SYMBOL_KEY = CompleteSymbolKey.builder().symbolDomain(SymbolDomain.HEDGE).build();
    public static final CompleteSymbolKey EMPTY_LEG_SYMBOL_KEY = CompleteSymbolKey.builder().symbolDomain(SymbolDomain.LEG).build();

    final RequestSymbolKey requestSymbolKey;
    final Optional<CompleteSymbolKey> primary;
    final Optional<CompleteSymbolKey> hedge;
    final Multimap<RequestSymbolKey, CompleteSymbolKey> legs;
    final String errorMessage;

    /**
     * Both timeout clocks start at construction and nothing here resets them, so the primary and
     * leg timeouts expire together.
     */
    private AtomicLong lastPrimaryTime = new AtomicLong(System.currentTimeMillis());
    private AtomicLong lastLegsTime = new AtomicLong(lastPrimaryTime.get());
    /**
     * Part flags only ever move from false to true; only setIsSymbolCompleteOverride can set the
     * overall flag back to false.
     */
    private AtomicBoolean isPrimaryRequestComplete = new AtomicBoolean(false);
    private AtomicBoolean isLegRequestComplete = new AtomicBoolean(false);
    private AtomicBoolean isSymbolComplete = new AtomicBoolean(false);

    private final boolean isMock;
    private final DebugId debug;
    /**
     * Read and written only through the synchronized accessors at the end of the class, not
     * through the atomic flags.
     */
    private boolean isReset = false;

    private SymbolGroup(Builder builder)
    {
        this.requestSymbolKey = builder.requestedSymbolKey;

        primary = Optional.fromNullable(builder.primary);
        hedge = Optional.fromNullable(builder.hedge);
        // Legs are keyed by the request each leg was resolved from, and several legs may share one
        // request key because the list multimap keeps all of them in order.
        legs = createLegLookup(builder.legs.build());

        this.errorMessage = builder.errorMessage;

        this.isMock = builder.isMock;
        // A real group with no primary, or with no legs, has nothing to wait on for that part, so
        // its flag is set at once.
        if (!isMock) {
            if (!primary.isPresent()) {
                isPrimaryRequestComplete.set(true);
            }

            if (legs.isEmpty()) {
                isLegRequestComplete.set(true);
            }

            this.debug = DebugId.fromClass(this)
                                .addSymbolAttribute(requestSymbolKey)
                                .showHashCode(this)
                                .toDebugId();
        } else {
            // Mock groups report complete from the start, so isSymbolComplete returns true without
            // checking any symbol data.
            this.debug = DebugId.fromClass(this).toDebugId();
            isPrimaryRequestComplete.set(true);
            isLegRequestComplete.set(true);
            isSymbolComplete.set(true);
        }
    }

    public RequestSymbolKey getRequestSymbolKey()
    {
        return requestSymbolKey;
    }

    /**
     * Keeps legs in builder order under each key; an empty input returns the shared NO_LEGS
     * instance.
     */
    private Multimap<RequestSymbolKey, CompleteSymbolKey> createLegLookup(Iterable<CompleteSymbolKey> legs)
    {
        if (Iterables.isEmpty(legs))
            return NO_LEGS;

        ImmutableListMultimap.Builder<RequestSymbolKey, CompleteSymbolKey> builder = ImmutableListMultimap.builder();
        for (CompleteSymbolKey leg : legs) {
            builder.put(leg.getRequestedSymbolKey(), leg);
        }

        return builder.build();
    }

    /**
     * For a LEG domain it looks up legs by the request key built from the message. If nothing
     * matches, it logs the known leg keys and returns EMPTY_PRIMARY_SYMBOL_KEY rather than the leg
     * sentinel. Any other domain goes straight to getCompleteSymbolKey.
     */
    public CompleteSymbolKey getPrimaryCompleteSymbolKey(OrderMessage message)
    {
        SymbolDomain primarySymbolDomain = getPrimarySymbolDomain(message, this);

        switch (primarySymbolDomain) {
            case LEG:
                RequestSymbolKey requestSymbolKey = RequestSymbolKey.create(message);
                Iterable<CompleteSymbolKey> symbolKeys = legs.get(requestSymbolKey);

                // Scans the stored keys for one equal to the requested key and, if found, repeats
                // the lookup with that stored instance.
                RequestSymbolKey key = null;
                for (RequestSymbolKey rsk : legs.keySet()) {
                    if (rsk.equals(requestSymbolKey)) {
                        key = rsk;
                    }
                }

                if (key != null) {
                    symbolKeys = legs.get(key);
                }

                if (Iterables.isEmpty(symbolKeys)) {

                    StringBuilder builder = new StringBuilder("Leg CompleteSymbolKey not found for incoming OrderMessage with OrderID: "
                    + OrderMessages.getOrderId(message)
                    + " requesting symbol: "
                    + requestSymbolKey);
                    builder.append("\n...Listing Known Leg Symbols...");
                    for (RequestSymbolKey rsk : legs.keySet()) {
                        builder.append("\n\t" + rsk.toString());
                    }
                    builder.append("\n\tNum Legs: " + legs.size());
                    builder.append("\n********************");
                    debug.warn(builder.toString());

                    return EMPTY_PRIMARY_SYMBOL_KEY;
                }

                // When several legs share the request key, the first one in builder order wins.
                return Iterables.getFirst(symbolKeys, getCompleteSymbolKey(primarySymbolDomain));
            default:
                return getCompleteSymbolKey(primarySymbolDomain);
        }

    }

    /**
     * HEAD and any unlisted domain fall back to the primary, and LEG returns only the first leg
     * across all request keys.
     */
    public CompleteSymbolKey getCompleteSymbolKey(SymbolDomain symbolDomain)
    {
        switch (symbolDomain)
        {
            case LEG:
                return Iterables.getFirst(legs.values(), EMPTY_LEG_SYMBOL_KEY);
            case PRIMARY:
            case HEAD:
                return primary.or(EMPTY_PRIMARY_SYMBOL_KEY);
            case HEDGE:
                return hedge.or(EMPTY_HEDGE_SYMBOL_KEY);
            default:
                return primary.or(EMPTY_PRIMARY_SYMBOL_KEY);
        }

    }

    public boolean hasLegs()
    {
        return !legs.isEmpty();
    }

    public CompleteSymbolKey getPrimarySymbolKey()
    {
        return getCompleteSymbolKey(SymbolDomain.PRIMARY);
    }

    /**
     * A mock group counts as empty even when it holds a primary.
     */
    public boolean isEmpty()
    {
        return !primary.isPresent() || isMock;
    }

    /**
     * A latched result wins first, then any non-empty error message ends the wait. After that the
     * primary, hedge and legs are checked in that order, stopping at the first that is not done.
     * Only the error path and the all-done path latch the flag.
     */
    public boolean isSymbolComplete()
    {
        if (isSymbolComplete.get()) {
            return isSymbolComplete.get();
        }

        if (!Strings.isNullOrEmpty(errorMessage)) {
            isSymbolComplete.set(true);
            return isSymbolComplete.get();
        }

        if (!isPrimaryRequestComplete()) {
            return false;
        }

        if (!isHedgeRequestComplete()) {
            return false;
        }

        if (!isLegsRequestComplete()) {
            return false;
        }

        isSymbolComplete.set(true);
        return isSymbolComplete.get();
    }

    /**
     * Can set the flag either way. Setting it to false makes the next isSymbolComplete call rerun
     * the checks, but part flags that already latched stay true.
     */
    public void setIsSymbolCompleteOverride(boolean isSymbolComplete) {
        this.isSymbolComplete.set(isSymbolComplete);
    }

    private boolean isPrimaryRequestComplete()
    {
        if (isPrimaryRequestComplete.get()) {
            return isPrimaryRequestComplete.get();
        }

        // Same rule as the constructor: a group without a primary has nothing to wait on.
        if (!primary.isPresent()) {
            isPrimaryRequestComplete.set(true);
            return isPrimaryRequestComplete.get();
        }

        SymbolData symbolData = primary.get().getSymbolData();
        if (symbolData.equals(EMPTY_SYMBOL)) {
            isPrimaryRequestComplete.set(true);
            return isPrimaryRequestComplete.get();
        }

        boolean isRequestComplete = symbolData.isRequestComplete();
        // Only an unfinished request is timed.
        if (!isRequestComplete) {
            // stop waiting on the request once the timeout has passed
            long isRequestCompleteTime = System.currentTimeMillis();
            // The gap is measured from construction, however often the group is checked. For
            // example, if the group is built at t=0 and checked at t=6000 ms, 6000 > 5000, so the
            // request is treated as complete.
            long deltaTime = isRequestCompleteTime - lastPrimaryTime.get();
            if (deltaTime > IS_REQUEST_COMPLETE_TIMEOUT.toMillis()) {
                debug.warnFormat("<TIMEOUT> isRequestComplete()=false after %s for primary symbol=%s.  Symbol information may be inconsistent or incorrent.",
                        IS_REQUEST_COMPLETE_TIMEOUT.toString(), symbolData.getDisplaySymbolString());

                isRequestComplete = true;
            }
        }

        // Latching means later calls skip both the data check and the timing, so a timed-out
        // request stays complete even if its data never finishes.
        if (isRequestComplete) {
            isPrimaryRequestComplete.set(true);
        }
        return isRequestComplete;
    }

    private boolean isHedgeRequestComplete()
    {
        // TODO Hedge is hard-coded to return true
        return true;
    }

    /**
     * Legs are done only when every leg's data reports its request complete, and the loop stops at
     * the first unfinished one. For example, with three legs and the second unfinished, a call at
     * t=3000 ms returns false. A call at t=5001 ms logs all legs and returns true.
     */
    private boolean isLegsRequestComplete()
    {
        if (isLegRequestComplete.get()) {
            return isLegRequestComplete.get();
        }

        if (legs.isEmpty()) {
            isLegRequestComplete.set(true);
            return isLegRequestComplete.get();
        }

        boolean isRequestComplete = true;
        for (CompleteSymbolKey symbolKey : legs.values()) {
            SymbolData symbolData = symbolKey.getSymbolData();
            if (!symbolData.isRequestComplete()) {
                isRequestComplete = false;
                break;
            }
        }

        if (!isRequestComplete) {
            long isRequestCompleteTime = System.currentTimeMillis();
            long deltaTime = isRequestCompleteTime - lastLegsTime.get();
            if (deltaTime > IS_REQUEST_COMPLETE_TIMEOUT.toMillis()) {
                debug.warnFormat("<TIMEOUT> isRequestComplete()=false after %s for leg symbols=%s.  Symbol information may be inconsistent or incorrent.",
                        IS_REQUEST_COMPLETE_TIMEOUT.toString(), legs.values().toString());

                isRequestComplete = true;
            }
        }

        if (isRequestComplete) {
            isLegRequestComplete.set(true);
        }
        return isRequestComplete;
    }

    /**
     * Takes the subscribed string from the first present part, in the order primary, hedge, then
     * first leg, and returns an empty string when the group has none.
     */
    public String getSubscribedSymbolStringKey()
    {
        if (primary.isPresent()) {
            return primary.get().getSubscribedSymbolString();
        } else if (hedge.isPresent()) {
            return hedge.get().getSubscribedSymbolString();
        } else if (hasLegs()) {
            return getCompleteSymbolKey(SymbolDomain.LEG).getSubscribedSymbolString();
        }

        return "";
    }

    public Iterable<CompleteSymbolKey> getLegs()
    {
        return legs.values();
    }

    /**
     * Returns LEG only when the message has the leg-number field, the group has legs, and the
     * number reaches the start value; a number below that start maps to PRIMARY. Equity-leg
     * messages use a different start value.
     */
    static SymbolDomain getPrimarySymbolDomain(OrderMessage message, SymbolGroup symbolGroup) {
        // tag 682 holds the leg number
        OEFieldLong legNoField = message.getLong(682);
        if (legNoField == null) {
            return SymbolDomain.PRIMARY;
        }

        if (!symbolGroup.hasLegs()) {
            return SymbolDomain.PRIMARY;
        }

        int startLegNo = Multilegs.isEquityLegType(message) ? Multilegs.START_LEGNO_BUY_WRITE : Multilegs.START_LEGNO;
        return legNoField.getInteger() >= startLegNo ? SymbolDomain.LEG : SymbolDomain.PRIMARY;
    }

    // region DEBUG

    public String toDebugString()
    {
        // Shows the latch flags and timer starts next to the keys, which helps explain why a group
        // is still waiting.
        return MoreObjects.toStringHelper(this)
                          .add("requestSymbolKey", requestSymbolKey)
                          .add("isPrimaryRequestComplete", isPrimaryRequestComplete)
                          .add("isLegRequestComplete", isLegRequestComplete)
                          .add("lastPrimaryTime", lastPrimaryTime)
                          .add("lastLegsTime", lastLegsTime)
                          .add("primary", primary)
                          .add("hedge", hedge)
                          .add("legs", legs)
                          .add("errorMessage", errorMessage)
                          .toString();
    }

    @Override
    public String toString()
    {
        // Prints the primary's symbol data when present, otherwise the requested key.
        return primary.isPresent() ? primary.get().getSymbolData()
                                            .toString() : requestSymbolKey.toString();
    }

    // endregion

    // region BUILDER

    public static class Builder
    {
        RequestSymbolKey requestedSymbolKey;
        CompleteSymbolKey primary;
        CompleteSymbolKey hedge;
        /**
         * Defaults to empty so that a built group does not count as failed unless a message is
         * set.
         */
        String errorMessage = "";

        ImmutableList.Builder<CompleteSymbolKey> legs = ImmutableList.builder();

        private boolean isMock = false;

        public Builder(RequestSymbolKey requestedSymbolKey)
        {
            this.requestedSymbolKey = requestedSymbolKey;
        }

        public Builder primary(CompleteSymbolKey primary)
        {
            this.primary = primary;
            return this;
        }

        public Builder hedge(CompleteSymbolKey hedge)
        {
            this.hedge = hedge;
            return this;
        }

        public Builder legs(Iterable<CompleteSymbolKey> legs)
        {
            // Repeated calls append to the legs already collected rather than replacing them.
            this.legs.addAll(legs);
            return this;
        }

        public Builder errorMessage(String errorMessage)
        {
            this.errorMessage = errorMessage;
            return this;
        }

        public Builder isMock(boolean isMock)
        {
            this.isMock = isMock;
            return this;
        }

        public SymbolGroup build()
        {
            // Leg indexing and the initial completion flags are settled in the constructor at this
            // point.
            return new SymbolGroup(this);
        }
    }

    public static SymbolGroup.Builder builder(RequestSymbolKey requestedSymbolKey)
    {
        return new Builder(requestedSymbolKey);
    }

    // endregion

    public synchronized void setIsReset(boolean reset) {
        this.isReset = reset;
    }

    public synchronized boolean isReset() {
        return isReset;
    }
}
