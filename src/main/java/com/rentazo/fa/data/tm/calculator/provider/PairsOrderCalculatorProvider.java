package com.rentazo.fa.data.tm.calculator.provider;

import com.rentazo.fa.data.NSymbolChangedEvent;
import com.rentazo.fa.data.NSymbolChangedListener;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.syntheticSymbol.multileg.pairs.OrderMonitoredPair;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * PairsTM Provider.
 * <p>
 * Calculator provider for a pairs order, created with an OrderMessage and a list of child order leg OEMessages. Based on
 * the parent id + leg order IDs, a key is formed to look for a current OrderMonitoredPair object in the cache; a new one
 * is created if none is found, otherwise the cached one is reused.
 * <p>
 * This class is a wrapper around a com.rentazo.fa.data.syntheticSymbol.multileg.pairs.OrderMonitoredPair object.
 * 
 */
public class PairsOrderCalculatorProvider extends OrderCalculatorProvider implements NSymbolChangedListener {

    /**
     * Shared across all providers. Each constructor takes the next value, so the first provider is
     * numbered 11001. Its string form is the providerCache key, so every live instance in the
     * process gets its own key.
     */
    private static AtomicInteger instanceNums = new AtomicInteger(11000);

    private int instanceNum = 0;
    private String instanceNumStr = "";
    private OrderMonitoredPair orderPair = null; // cache of OrderMonitoredPair (mpair)

    /**
     * Set once and never cleared. It makes disposePairsProvider act only once, and it stops
     * notifySymbolChanged from forwarding pair events.
     */
    private AtomicBoolean disposed = new AtomicBoolean(false);

    /**
     * Read once at class load from the "debugPairs" system property, so setting the property later
     * has no effect.
     */
    private static boolean debugPairsTM = Boolean.getBoolean("debugPairs");

    /**
     * Create a calculator provider for a pairs order. Based on the parent id and the leg order IDs, a cached
     * OrderMonitoredPair object will be used (created on the fly if first time and reused if already created) and the
     * provider object will add itself as a listener to the pair.
     * 
     * @param idIn the parent ID
     * @param orderMessageIn OrderMessage
     * @param sg SymbolGroup
     * @param mpairLegMessagesIn child leg OEMessage objects
     */
    public PairsOrderCalculatorProvider(String idIn, OrderMessage orderMessageIn, SymbolGroup sg, List<OEMessage> mpairLegMessagesIn) {
        super(idIn, orderMessageIn, sg);
        // Must be set before the cache lookup below, because the cache keys this provider by
        // instanceNumStr.
        instanceNum = instanceNums.incrementAndGet();
        instanceNumStr = Integer.toString(instanceNum);

        // first sort the legs passed in by leg number, ascending
        List<OEMessage> legList = new ArrayList<OEMessage>(mpairLegMessagesIn);
        // Sorting a copy leaves the caller's list untouched. The pair key uses the first two legs
        // in leg-number order, so the same legs passed in any order map to the same cached pair.
        sortPairsLegsByLegNumber(legList);
        // orderPair is still null here, so this line prints the short form of toString(). The
        // cache assigns the pair in the next call.
        debug("creating pairs calculator provider");

        // check for existing order monitored pair matching the OrderMessage and child leg OEMessages, else create a new one
        PairsTMCache.getInstance().getOrderMonitoredPair(idIn, orderMessageIn, legList, this);
    }

    public static boolean isDebugPrint() {
        // Output is on when OEDebug.debug is at least 2, or when the debugPairs property was set
        // at startup.
        return (OEDebug.debug >= 2 || debugPairsTM); // i.e. debug level 2 or higher
    }

    public int getInstanceNum() {
        return instanceNum;
    }

    @Override
    public void cleanup() {
        debug("cleanup called");
        // This override does not detach the provider from its pair; only disposePairsProvider does
        // that here.
        super.cleanup();
    }

    public void disposePairsProvider() {
        // the listener is removed only on the first call
        if (disposed.compareAndSet(false, true)) {
            debug("disposing calculator provider");
            PairsTMCache.getInstance().removeListener(this);
        } else {
            debug("dispose calculator provider called when already DISPOSED");
        }
    }

    public boolean isDisposed() {
        return disposed.get();
    }

    @Override
    public SymbolData getSymbolData() {
        // Snapshot the flag once so the logging checks below agree even if disposal happens during
        // the call.
        boolean isDisposed = disposed.get();
        if (isDisposed) {
            debug("getSymbolData() called after DISPOSED");
        }
        SymbolData sd = null;
        // The cache assigns the field under its own lock, so read it once and keep the null check
        // and the call on the same object.
        OrderMonitoredPair mpair = orderPair; // make copy
        if (mpair != null) {
            sd = mpair.getSymbolData(); // getSymbolData() might return null
            if (sd == null && !isDisposed) {
                debug("orderPair.getSymbolData() is null");
            }
        } else {
            if (!isDisposed) {
                debug("orderPair is null");
            }
        }

        // Fall back to the base-class data when there is no pair yet or the pair has no data. The
        // result is null only if the base also returns null.
        if (sd == null) {
            sd = super.getSymbolData();
        }
        return sd;
    }

    public static void printCaches() {
        PairsTMCache.getInstance().printCaches();
    }

    public static String getDebugWindowCacheDump() {
        return PairsTMCache.getInstance().getDebugWindowCacheDump();
    }

    /**
     * Notify the listeners of the original SymbolData stored in the calculator provider base class, once both it and the
     * pair's SymbolData are basic request complete.
     */
    private void notifySymbolChanged(boolean isForceNotify, boolean isSymbolComplete) {
        // A disposed provider forwards nothing, even if the pair still calls it.
        if (disposed.get()) {
            return; // leave
        }

        SymbolData origSymbolData = super.getSymbolData(); // the original SymbolData from parent
        SymbolData mpairSymbolData = null; // SymbolData from pairs mpair added as a listener
        OrderMonitoredPair mpair = orderPair; // make copy
        if (mpair != null) {
            mpairSymbolData = mpair.getSymbolData();
        }

        // If either side is not basic request complete, the event is dropped; nothing here retries
        // it later.
        if (origSymbolData != null && origSymbolData.isRequestCompleteBasic() && mpairSymbolData != null && mpairSymbolData.isRequestCompleteBasic()) {
            // both original symbol (from parent) and mpair symbol (for calc) are basic request complete
            if (isForceNotify) {
                debug("force notify symbol changed event");
                // The forced and symbol-complete paths only stamp the cycle time; only the else
                // branch fires notifySymbolChangedListeners directly.
                origSymbolData.setCycleTime(System.currentTimeMillis());
            } else if (isSymbolComplete) {
                debug("symbol complete - force notify symbol changed event");
                origSymbolData.setCycleTime(System.currentTimeMillis());
            } else {
                // use attribute 116 as the "timestamp", find out if pair symbol data 116 updated after the original
                checkUpdateAttr(origSymbolData, mpairSymbolData, 116);
                // This event fires in every pass through this branch, whether or not
                // checkUpdateAttr touched attribute 116.
                origSymbolData.notifySymbolChangedListeners(new NSymbolChangedEvent(0, 2, origSymbolData));
            }
        }
    }

    private void checkUpdateAttr(SymbolData origSymbolData, SymbolData pairSymbolData, int attrID) {
        SymbolAttributeData origAttr = origSymbolData.getAttribute(attrID);
        SymbolAttributeData pairAttr = pairSymbolData.getAttribute(attrID);

        // A missing attribute, or one with a non-zero error, skips the comparison entirely.
        if (origAttr == null || origAttr.getError() != 0
            || pairAttr == null || pairAttr.getError() != 0) {
            debug("checkUpdateAttr does not have valid attr information");
            return; // check status to make sure lastUpdateLocalTime is valid
        }

        long origTime = origAttr.getLastUpdateLocalTime();
        long pairTime = pairAttr.getLastUpdateLocalTime();
        // The pair's time must be more than 100 later. For example, orig 5000 and pair 5100 does
        // not trigger, but pair 5101 does.
        if (pairTime > origTime + 100) { // require some millis difference
            debug("checkUpdateAttr triggering update");
            origAttr.setValue(); // trigger changed symbol event
        }
    }

    // implements NSymbolChangedListener -------------------------------------------------------

    /**
     * Called by mpair when its symbol changes.
     */
    @Override
    public void symbolChanged(SymbologyInfo symbologyInfo, NSymbolChangedEvent event) {
        // Type 1 events take the symbol-complete path; all other events take the attribute-116
        // path.
        notifySymbolChanged(false, event.isEventType(1));
    }

    @Override
    public int getChangeTypeMask() {
        // -1 has every bit set, so no change type is filtered out.
        return -1; // everything
    }

    // ----------------------------------------------------------------------------------

    @Override
    public String toString() {
        String str = null;
        // orderPair stays null until the cache assigns it, which includes debug output during
        // construction.
        if (orderPair != null) {
            // ALWAYS prefix a provider toString() with "PairsTM.provider.", and "mpair" with "PairsTM.mpair." in all debugging in this TM board calculator
            str = "PairsTM.provider." + instanceNumStr + " parentOrderId:" + id + " mpair." + orderPair.getInstanceNumStr() + " name:" + orderPair.getName();
        } else {
            str = "PairsTM.provider." + instanceNumStr + " parentOrderId:" + id;
        }
        return str;
    }

    private void println(String message) {
        // ALWAYS prefix a provider toString() with "PairsTM.provider.", and "mpair" with "PairsTM.mpair." in all debugging in this TM board calculator
        if (message != null) {
            StringOut.println(toString() + " - " + message);
        } else {
            StringOut.println(toString());
        }
    }

    private void debug(String message) {
        if (isDebugPrint()) {
            // ALWAYS prefix a provider toString() with "PairsTM.provider.", and "mpair" with "PairsTM.mpair." in all debugging in this TM board calculator
            if (message != null) {
                StringOut.println(toString() + " - " + message);
            } else {
                StringOut.println(toString());
            }
        }
    }

    private void debugStackTrace(String message) {
        if (isDebugPrint()) {
            // ALWAYS prefix a provider toString() with "PairsTM.provider.", and "mpair" with "PairsTM.mpair." in all debugging in this TM board calculator
            StringOut.stackTrace(toString() + " - " + message);
        }
    }

    // PairsTMCache object ------------------------------------------------------------------------------
    // caches for:
    // 1) PairsOrderCalculatorProvider key = instanceNumStr (generated as objects are created)
    // 2) OrderMonitoredPair key = "id|legOneOrderID/legTwoOrderID"
    private static class PairsTMCache {

        /**
         * Plain HashMaps. All access goes through the singleton's synchronized methods or the
         * private helper they call.
         */
        private HashMap<String, PairsOrderCalculatorProvider> providerCache = new HashMap<String, PairsOrderCalculatorProvider>();
        private HashMap<String, OrderMonitoredPair> mpairCache = new HashMap<String, OrderMonitoredPair>();
        private static PairsTMCache singleton = new PairsTMCache();

        static PairsTMCache getInstance() {
            return singleton;
        }

        private void debug(String message) {
            if (isDebugPrint()) {
                StringOut.println("PairsTM.mpair - " + message);
            }
        }

        /**
         * Purging before the lookup means a disposed pair under the same key is never reused; a
         * new one is created instead. Providers with equal keys share one pair.
         */
        public synchronized void getOrderMonitoredPair(String id, OrderMessage parent, List<OEMessage> legs, PairsOrderCalculatorProvider provider) {
            // cache the provider as well for reference (by instanceNumStr key generated in the provider)
            providerCache.put(providerCacheKey(provider), provider);
            removeDisposedFromCache(); // cleanup minor time cost

            String mpairKey = mpairCacheKey(id, parent, legs);

            OrderMonitoredPair mpair = mpairCache.get(mpairKey);
            if (mpair == null) {
                // not found, create the OrderMonitoredPair
                mpair = new OrderMonitoredPair(parent, legs);
                mpairCache.put(mpairKey, mpair);
                debug("key NOT found in cache:" + mpairKey + " --> created new mpair." + mpair.getInstanceNumStr());
            } else {
                debug("key found in cache:" + mpairKey + " --> using current mpair." + mpair.getInstanceNumStr());
            }

            // Written under the cache lock, but the provider reads it without that lock.
            provider.orderPair = mpair; // set ref
            mpair.addListener(provider);
            printCaches();
        }

        /**
         * Removes only the provider entry. The pair stays in mpairCache until it reports
         * isDisposed. A null or unknown provider only prints.
         */
        public synchronized void removeListener(PairsOrderCalculatorProvider inProvider) {
            PairsOrderCalculatorProvider providerFound = null;
            OrderMonitoredPair mpair = null;
            if (inProvider != null) {
                providerFound = providerCache.remove(providerCacheKey(inProvider));
                if (providerFound != null) {
                    mpair = providerFound.orderPair;
                }
            }

            if (mpair != null) {
                mpair.removeListener(providerFound);
                // This purge drops pairs whose isDisposed is already true; this method never
                // disposes a pair itself.
                removeDisposedFromCache(); // clean out stale entries
            }
            printCaches();
        }

        private void removeDisposedFromCache() {
            List<String> removeList = null;
            Set<Map.Entry<String, OrderMonitoredPair>> entrySet = mpairCache.entrySet();
            for (Map.Entry<String, OrderMonitoredPair> entry : entrySet) {
                String key = entry.getKey();
                OrderMonitoredPair mpair = entry.getValue();
                if (mpair.isDisposed()) {
                    if (PairsOrderCalculatorProvider.isDebugPrint()) {
                        StringOut.println(mpair.toDebugString(key) + " --> removing from mpair cache");
                    }
                    // Keys are collected first and removed after the loop, because removing from
                    // the map while iterating its entrySet would throw
                    // ConcurrentModificationException.
                    if (removeList == null) {
                        removeList = new ArrayList<String>();
                    }
                    removeList.add(key);
                }
            }

            if (removeList != null && !removeList.isEmpty()) {
                for (String key : removeList) {
                    mpairCache.remove(key);
                }
                removeList.clear();
            }
        }

        public synchronized void printCaches() {
            if (!isDebugPrint()) {
                return;
            }

            List<String> debugLines = new ArrayList<String>();
            debugLines.add("PairsTM -----------------------------------------------------------------------");

            debugLines.add("PairsTM.provider cache ------ count:" + providerCache.size());
            // Iterates over a copy of the values, so the loop does not walk the live map view.
            List<PairsOrderCalculatorProvider> list = new ArrayList<PairsOrderCalculatorProvider>(providerCache.values());
            for (PairsOrderCalculatorProvider provider : list) {
                if (!provider.isDisposed() && provider.orderPair != null) {
                    debugLines.add(provider.toString());
                }
            }
            debugLines.add(" ");

            debugLines.add("PairsTM.mpair cache --------- count:" + mpairCache.size());
            Set<Map.Entry<String, OrderMonitoredPair>> mpairSet = mpairCache.entrySet();
            for (Map.Entry<String, OrderMonitoredPair> entry : mpairSet) {
                String key = entry.getKey();
                OrderMonitoredPair mpair = entry.getValue();
                if (mpair != null && !mpair.isDisposed()) {
                    debugLines.add(mpair.toDebugString(key));
                }
            }
            debugLines.add("PairsTM -----------------------------------------------------------------------");

            for (String str : debugLines) {
                StringOut.println(str);
            }
        }

        public synchronized String getDebugWindowCacheDump() {
            // creates a string that is used to display in the debug window
            StringBuilder builder = new StringBuilder(256);

            builder.append("PairsTM Order Calculator Providers ----------------------------------- count:" + providerCache.size());
            builder.append("\n");
            List<PairsOrderCalculatorProvider> list = new ArrayList<PairsOrderCalculatorProvider>(providerCache.values());
            for (PairsOrderCalculatorProvider provider : list) {
                if (!provider.isDisposed() && provider.orderPair != null) {
                    builder.append(provider.toString());
                }
                // The newline is appended even for skipped providers, so disposed or unassigned
                // ones show as blank lines.
                builder.append("\n");
            }

            builder.append("-------------------------------------------------------------------------------");
            builder.append("\n");
            builder.append("\n");

            builder.append("PairsTM Order Monitored Pair Subscriptions --------------------------- count:" + mpairCache.size());
            builder.append("\n");
            Set<Map.Entry<String, OrderMonitoredPair>> mpairSet = mpairCache.entrySet();
            for (Map.Entry<String, OrderMonitoredPair> entry : mpairSet) {
                String key = entry.getKey();
                OrderMonitoredPair mpair = entry.getValue();
                if (mpair != null && !mpair.isDisposed()) {
                    builder.append(mpair.toDebugString(key));
                    builder.append("\n");
                }
            }

            builder.append("-------------------------------------------------------------------------------");
            builder.append("\n");

            return builder.toString();
        }

        private static String providerCacheKey(PairsOrderCalculatorProvider provider) {
            return provider.instanceNumStr;
        }

        /**
         * Only the first two legs count, and parent is unused. For example, id "P1" with field 17
         * values "A" and "B" gives "P1|A/B"; one leg gives "P1|A/"; null or empty legs give
         * "P1|/".
         */
        private static String mpairCacheKey(String id, OrderMessage parent, List<OEMessage> legs) {
            // key = "id|legOneOrderID/legTwoOrderID"
            StringBuilder builder = new StringBuilder();
            builder.append(id);
            builder.append("|");

            String legOrderIDs = "";
            if (legs != null && legs.size() > 0) {
                legOrderIDs += legs.get(0).getStringValue(Integer.valueOf(17));
            }
            legOrderIDs += "/";
            if (legs != null && legs.size() > 1) {
                legOrderIDs += legs.get(1).getStringValue(Integer.valueOf(17));
            }

            builder.append(legOrderIDs);
            return builder.toString();
        }

    } // PairsTMCache ----------------------------------------------------------------------------------

    // sort legs by leg number, ascending
    private static void sortPairsLegsByLegNumber(List<? extends OrderMessage> legListIn) {

        // Collections.sort is stable, so legs with equal or missing 682 values keep the order they
        // were passed in.
        Collections.sort(legListIn, new PairsLegNumberSorter());
    }

    private static class PairsLegNumberSorter implements Comparator<OrderMessage> {
        @Override
        public int compare(OrderMessage o1, OrderMessage o2) {
            // null cases
            if (o1 == null) {
                // Null messages sort first; after that, null 682 values sort before any number.
                return o2 == null ? 0 : -1;
            } else if (o2 == null) {
                return 1;
            }

            int c = 0;
            Long n1 = o1.getLongValue(682);
            Long n2 = o2.getLongValue(682);
            if (n1 == null) {
                return n2 == null ? 0 : -1;
            } else if (n2 == null) {
                return 1;
            }

            // sort ascending order
            if (n1 < n2) {
                c = -1;
            } else if (n1 > n2) {
                c = 1;
            }
            return c;
        }
    }

}
