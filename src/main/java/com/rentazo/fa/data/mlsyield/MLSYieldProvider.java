/*
 * Keeps one provider's table of yield symbols and answers yield lookups for symbol and price
 * pairs, passing subscriptions, refreshes, clears and price-to-yield updates on to the matching
 * MLSYieldSymbol. initYieldSymbolList must run first: on a background task it fills and sorts the
 * list, rebuilds the key map from it, then stores the ack code that isYieldServiceReady and
 * isYieldServiceAvailable read; until then every lookup finds nothing. The list and the map each
 * have their own lock, and price-yield updates are chained on one future so they apply in arrival
 * order. After dispose, most calls return early with null, false or nothing.
 */
package com.rentazo.fa.data.mlsyield;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.FieldID;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.util.StringComparator;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This object is used to calculate the yield value from ML price message data
 * based on the yield information for that MLSYieldProvider.
 */
public abstract class MLSYieldProvider {
    /**
     * Read once at class load from the system property debugYieldValues; when true,
     * initYieldSymbolMap prints the whole sorted list each time it rebuilds.
     */
    private static final boolean DEBUG_YIELD_VALUES = Boolean.getBoolean("debugYieldValues");
    protected final int providerId;
    protected final String providerName;
    /**
     * the broker dest name we need to send this feature for this providerId.
     */
    protected final String destName;

    /**
     * Stays null until setServiceSupportsYieldProvider sets it.
     */
    protected Boolean serviceSupportsYieldProvider = null;
    /**
     * the ccode of the yield symbol list ack. This must be received before the
     * service is ready; the service is available only when it is 0.
     *
     * <pre>
     *  8207 posts a "service is not available" message after a delay
     * </pre>
     *
     */
    protected volatile Integer yieldSymbolListRequestCcode = null;
    /**
     * this is the MLS yield symbol list for this provider, sorted by rentazo symbol.
     */
    protected final List<MLSYieldSymbol> yieldSymbolList = new ArrayList<>();
    /**
     * map of symbol key to yield symbol object, rebuilt from the yield symbol list.
     */
    protected final HashMap<String, MLSYieldSymbol> yieldSymbolMap = new HashMap<>();

    /**
     * Flips once from false to true in dispose; the guarded methods check it so that calls made
     * after disposal do nothing.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);

    /**
     * Tail of the chain of queued price-yield updates; it starts completed so the first update can
     * run at once, and each new update is appended to it under this object's lock.
     */
    private CompletableFuture<Void> pendingYieldUpdate = CompletableFuture.completedFuture(null);

    /**
     * Package-private, so only code in this package, such as the subclasses, creates providers.
     */
    MLSYieldProvider(final int providerId, final String providerName, final String destName) {
        this.providerId = providerId;
        this.providerName = providerName;
        this.destName = destName;
    }

    public abstract int getYieldAskAttrID();

    public abstract int getYieldBidAttrID();

    public abstract FieldID getYieldAskFieldID();

    public abstract FieldID getYieldBidFieldID();

    public int getProviderId() {
        return this.providerId;
    }

    public String getProviderName() {
        return this.providerName;
    }

    public String getDestName() {
        return this.destName;
    }

    public void setServiceSupportsYieldProvider(final boolean supported) {
        this.serviceSupportsYieldProvider = supported;
    }

    /**
     * Ready means the ack has arrived with any code, failure codes included;
     * isYieldServiceAvailable tells whether it succeeded.
     */
    public boolean isYieldServiceReady() {
        boolean ready = false;
        if (this.yieldSymbolListRequestCcode != null) {
            ready = true;
        }
        return ready;
    }

    /**
     * True only after the ack arrived with code 0; no ack yet (null) and any nonzero code both
     * give false.
     */
    public boolean isYieldServiceAvailable() {
        boolean available = false;
        if (this.yieldSymbolListRequestCcode != null
                && this.yieldSymbolListRequestCcode.intValue() == 0) {
            available = true;
        }
        return available;
    }

    /**
     * Null until the background task in initYieldSymbolList has stored the ack code.
     */
    public Integer getYieldListRequestStatus() {
        return this.yieldSymbolListRequestCcode;
    }

    public void dispose() {
        // compareAndSet lets the teardown run once even if several threads call dispose.
        if (this.disposed.compareAndSet(false, true)) {
            synchronized (this.yieldSymbolList) {
            for (MLSYieldSymbol yieldSymbol : yieldSymbolList) {
                yieldSymbol.dispose();
            }
            // Emptying both collections after disposing each symbol leaves nothing for later
            // lookups to reach.
            clear();
            }
        }
    }

    private void clear() {
        synchronized (this.yieldSymbolMap) {
            this.yieldSymbolMap.clear();
        }
        this.yieldSymbolList.clear();
    }

    /**
     * Null when no symbol is registered under the key, which includes every key before the list is
     * initialised.
     */
    private MLSYieldSymbol lookupYieldSymbol(final String key) {
        synchronized (this.yieldSymbolMap) {
            return this.yieldSymbolMap.get(key);
        }
    }

    /**
     * Symbols that are not in this provider's list are ignored without any message.
     */
    public void subscribeConsumer(final String consumerIdentifier, final SymbolData sd) {
        if (this.disposed.get()) {
            return;
        }
        MLSYieldSymbol yieldSymbol = getYieldSymbol(sd);
        if (yieldSymbol != null) {
            yieldSymbol.subscribeConsumer(consumerIdentifier, sd);
        }
    }

    public void unsubscribeConsumer(final String consumerIdentifier, final SymbolData sd) {
        if (this.disposed.get()) {
            return;
        }
        MLSYieldSymbol yieldSymbol = getYieldSymbol(sd);
        if (yieldSymbol != null) {
            yieldSymbol.unsubscribeConsumer(consumerIdentifier, sd);
        }
    }

    /**
     * Unlike subscriptions, a refresh for a symbol missing from the list is logged as a warning.
     */
    public void handleRefreshSymbolReceived(final TSymInfo tSymInfo) {
        if (this.disposed.get()) {
            return;
        }
        if (tSymInfo != null) {
            final MLSYieldSymbol yieldSymbol = getYieldSymbol(tSymInfo.getSymbol(), tSymInfo.getExchangeInt());
            if (yieldSymbol != null) {
                yieldSymbol.refreshSymbol(tSymInfo);
            } else {
                StringOut.println(
                        "MLSYieldSymbol refreshSymbol warning - could not find supported yield symbol in list for: "
                                + tSymInfo);
            }
        }
    }

    public void handleClearSymbolReceived(final TSymInfo tSymInfo) {
        if (this.disposed.get()) {
            return;
        }
        if (tSymInfo != null) {
            final MLSYieldSymbol yieldSymbol = getYieldSymbol(tSymInfo.getSymbol(), tSymInfo.getExchangeInt());
            if (yieldSymbol != null) {
                yieldSymbol.clearYieldValues();
            } else {
                StringOut.println(
                        "MLSYieldSymbol clearSymbol warning - could not find supported yield symbol in list for: "
                                + tSymInfo);
            }
        }
    }

    /**
     * The update is not applied on the caller's thread: each one is queued behind the previous
     * one, so when two updates hit the same symbol the later map is the one left in place.
     */
    void setPriceYieldValues(final String symbolName, final int symbolExchange, final Map<Long, Double> yieldMap) {
        if (this.disposed.get()) {
            return;
        }

        synchronized (this) {
        // exceptionally(t -> null) turns a failed earlier update into a normal completion, so one
        // exception does not block every later update; thenRunAsync runs the task on the default
        // async pool.
        this.pendingYieldUpdate = this.pendingYieldUpdate.exceptionally(t -> null).thenRunAsync(() -> {
            // Checked again inside the task because dispose may run between queuing and execution.
            if (disposed.get()) {
                return;
            }
            // If the list has not been initialised yet, the symbol is not found and the update is
            // dropped with a logged error.
            final MLSYieldSymbol yieldSymbol = getYieldSymbol(symbolName, symbolExchange);
            if (yieldSymbol != null) {
                yieldSymbol.setPriceYieldValues(yieldMap);
            } else {
                StringOut.println(
                        "MLSYieldProvider error setting yield values - did not find yield symbol in list for "
                                + symbolName + "," + symbolExchange);
            }
        });
        }
    }

    /**
     * The SymbolData and string overloads build the same key and so reach the same symbol, which
     * computes the yield. The result is null when disposed, when sd or its symbol is null, or when
     * the symbol is not in the list.
     */
    public Double getYieldValue(final SymbolData sd, final long longPrice) {
        if (this.disposed.get()) {
            return null;
        }

        Double yield = null;
        String key = getMapKey(sd);
        if (key != null) {
            final MLSYieldSymbol yieldSymbol = lookupYieldSymbol(key);
            if (yieldSymbol != null) {
                yield = yieldSymbol.getYieldValue(longPrice);
            }
        }
        return yield;
    }

    public Double getYieldValue(final String rentazoSymbol, final int exchangeId, final long longPrice) {
        if (this.disposed.get()) {
            return null;
        }

        Double yield = null;
        String key = getMapKey(rentazoSymbol, exchangeId);
        if (key != null) {
            final MLSYieldSymbol yieldSymbol = lookupYieldSymbol(key);
            if (yieldSymbol != null) {
                yield = yieldSymbol.getYieldValue(longPrice);
            }
        }
        return yield;
    }

    /**
     * A null price gives null before any lookup is made.
     */
    public Double getYieldValue(final String rentazoSymbol, final int exchangeId, final Double priceDbl) {
        if (this.disposed.get()) {
            return null;
        }

        if (priceDbl == null) {
            return null;
        }
        Double yield = null;
        String key = getMapKey(rentazoSymbol, exchangeId);
        if (key != null) {
            final MLSYieldSymbol yieldSymbol = lookupYieldSymbol(key);
            if (yieldSymbol != null) {
                yield = yieldSymbol.getYieldValue(priceDbl);
            }
        }
        return yield;
    }

    /**
     * Returns a copy taken under the list lock, so callers can iterate it while the list is
     * rebuilt; after dispose it returns null rather than an empty list.
     */
    public List<MLSYieldSymbol> getYieldSymbolList() {
        if (this.disposed.get()) {
            return null;
        }

        synchronized (this.yieldSymbolList) {
            return new ArrayList<>(this.yieldSymbolList);
        }
    }

    /**
     * True only when the symbol's key is in the map, so it is false for every symbol until
     * initYieldSymbolList has completed.
     */
    public boolean isYieldSymbol(final SymbolData sd) {
        if (this.disposed.get()) {
            return false;
        }

        boolean isYield = false;
        String key = getMapKey(sd);
        if (key != null && lookupYieldSymbol(key) != null) {
            isYield = true;
        }
        return isYield;
    }

    public boolean isYieldSymbol(final String rentazoSymbol, final int exchange) {
        if (this.disposed.get()) {
            return false;
        }

        boolean isYield = false;
        String key = getMapKey(rentazoSymbol, exchange);
        if (key != null && lookupYieldSymbol(key) != null) {
            isYield = true;
        }
        return isYield;
    }

    public MLSYieldSymbol getYieldSymbol(final SymbolData sd) {
        if (this.disposed.get()) {
            return null;
        }

        MLSYieldSymbol yieldSymbol = null;
        String key = getMapKey(sd);
        if (key != null) {
            yieldSymbol = lookupYieldSymbol(key);
        }
        return yieldSymbol;
    }

    public MLSYieldSymbol getYieldSymbol(final String rentazoSymbol, final int exchange) {
        if (this.disposed.get()) {
            return null;
        }

        MLSYieldSymbol yieldSymbol = null;
        String key = getMapKey(rentazoSymbol, exchange);
        if (key != null) {
            yieldSymbol = lookupYieldSymbol(key);
        }
        return yieldSymbol;
    }

    /**
     * Returns at once and does the rebuild on a background task, so the list, map and ack code may
     * still be unset when this returns.
     */
    void initYieldSymbolList(final List<MLSYieldSymbol> yieldSymbols, final int ccode) {
        if (this.disposed.get()) {
            return;
        }

        CompletableFuture.runAsync(() -> {
            // The list lock is held across clear, sort, map rebuild and the ack code store, so the
            // ack code becomes visible only after the map holds the new symbols.
            synchronized (this.yieldSymbolList) {
            if (this.disposed.get()) {
                return;
            }
            // Clearing first means a null or empty input leaves an empty list and map while the
            // ack code is still recorded.
            this.yieldSymbolList.clear();
            if (yieldSymbols != null && !yieldSymbols.isEmpty()) {
                this.yieldSymbolList.addAll(yieldSymbols);
                // Sorts entries by their rentazo symbol string through StringComparator's
                // comparison; a null entry sorts before any non-null one.
                final Comparator comparator = new StringComparator() {
                    @Override
                    public int compare(final Object o1, final Object o2) {
                        if (o1 == null) {
                            return o2 == null ? 0 : -1;
                        } else if (o2 == null) {
                            return 1;
                        }
                        // rentazo sym is key.
                        final String s1 = ((MLSYieldSymbol) o1).getRentazoSymbol();
                        final String s2 = ((MLSYieldSymbol) o2).getRentazoSymbol();
                        return super.compare(s1, s2);
                    }
                };
                Collections.sort(this.yieldSymbolList, comparator);
            }
            initYieldSymbolMap();
            this.yieldSymbolListRequestCcode = ccode;
            }

            // The 15-second wait runs on a separate task after the list lock is released, then
            // posts the not-available server message; an interrupt only cuts the wait short.
            if (ccode == 8207) {
                CompletableFuture.runAsync(() -> {
                    try {
                        Thread.sleep(15000);
                    } catch (InterruptedException e) {
                        // no-op
                    }
                    MLSYieldProvider.postYieldServiceNotAvailableMessage();
                });
            }
        });
    }

    /**
     * Builds the new map on the side and swaps its contents in under the map lock, so lookups
     * never see a half-filled map. Two entries with the same symbol and exchange, after
     * upper-casing, leave the one later in sorted order in the map.
     */
    private void initYieldSymbolMap() {
        HashMap<String, MLSYieldSymbol> map = new HashMap<>();
        if (this.yieldSymbolList.isEmpty()) {
            StringOut.println(this.providerName + " MLSYieldSymbolList empty");
        } else {
            for (MLSYieldSymbol yieldSymbol : this.yieldSymbolList) {
                String key = getMapKey(yieldSymbol.getRentazoSymbol(), yieldSymbol.getExchange());
                map.put(key, yieldSymbol);
            }
            if (DEBUG_YIELD_VALUES) {
                StringBuilder builder = new StringBuilder(8000);
                builder.append("MLSYieldSymbolList for provider: ").append(this.providerName).append("\n");
                for (MLSYieldSymbol yieldSymbol : this.yieldSymbolList) {
                    builder.append(yieldSymbol.toString()).append("\n");
                }
                StringOut.println(builder.toString());
            }
        }
        synchronized (this.yieldSymbolMap) {
            this.yieldSymbolMap.clear();
            this.yieldSymbolMap.putAll(map);
        }
    }

    private static void postYieldServiceNotAvailableMessage() {
        postSystemServiceMessage(30,
                "MLS Yield Service (229) is not available",
                true,
                false);
    }

    /**
     * Wraps the text in a ServerMessageEvent, sets its two dialog flags from show and showAll, and
     * posts it under the ServerMessage name on EventRegistry.
     */
    private static void postSystemServiceMessage(final int severity, final String error, final boolean show,
                                                 final boolean showAll) {
        ServerMessageEvent fe = new ServerMessageEvent(new Object(),
                8,
                229,
                severity,
                error);
        fe.setShowDialog(show);
        fe.setShowDialogOnlyForAll(showAll);
        EventRegistry.postEvent("ServerMessage", fe);
    }

    private static String getMapKey(SymbolData sd) {
        String key = null;
        if (sd != null) {
            key = getMapKey(sd.getRentazoSymbol(), sd.getExchangeInt());
        }
        return key;
    }

    /**
     * Keys have the form |SYMBOL||EXCHANGE||| in upper case, so lookups ignore the case of the
     * symbol; for example ("abc", 5) gives "|ABC||5|||". A null symbol gives a null key, which
     * callers treat as not found.
     */
    private static String getMapKey(String rentazoSymbol, int exchangeId) {
        String key = null;
        if (rentazoSymbol != null) {
            StringBuilder stringBuilder = new StringBuilder(32);
            stringBuilder.append("|")
                    .append(rentazoSymbol)
                    .append("|")
                    .append("|")
                    .append(Integer.toString(exchangeId))
                    .append("|")
                    .append("|")
                    .append("|");
            key = stringBuilder.toString().toUpperCase();
        }
        return key;
    }

    /**
     * The reconnect is passed on to each symbol, under the list lock, only when the last ack code
     * was 0; with no ack or a failure code nothing happens.
     */
    void handleReconnect() {
        if (this.disposed.get()) {
            return;
        }
        if (this.yieldSymbolListRequestCcode == null
                || this.yieldSymbolListRequestCcode.intValue() != 0) {
            return;
        }
        StringOut.println("MLSYieldProvider handleReconnect");
        synchronized (this.yieldSymbolList) {
        for (MLSYieldSymbol yieldSymbol : this.yieldSymbolList) {
            if (yieldSymbol != null) {
                yieldSymbol.handleReconnect();
            }
        }
        }
    }

    void handleDisconnect() {
    }

    @Override
    public String toString() {
        return providerName + " (" + providerId + ")";
    }

    /**
     * The hash uses only providerId, to match equals; for id 195 it is 31 * 1 + 195 = 226.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + providerId;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison means a provider never equals an instance of another subclass,
        // even one with the same id.
        if (getClass() != obj.getClass())
            return false;
        MLSYieldProvider other = (MLSYieldProvider) obj;
        if (providerId != other.providerId)
            return false;
        return true;
    }

}
