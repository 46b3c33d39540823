/*
 * Keeps a process-wide cache of multi-leg spread destinations and their strategies. initialize
 * builds fresh maps from the providers and swaps them in under the lock on BROKERS, then tells the
 * listeners. The lookup methods read those maps under the same lock. getTicket and createPricer do
 * not read the cache: they ask the provider for the class name and instantiate it by reflection.
 * Any missing class or failed construction gives null.
 */
package com.rentazo.fa.data.syntheticSymbol.multileg;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolHandler;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolTicket;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProvider;
import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSDestProviders;
import com.rentazo.util.StringOut;

/**
 * The multi-leg spread destinations (brokers) the user's order server lists, and for each the
 * strategies (models) whose ticket class the client has. Tickets and pricers are made by class
 * name, as the destination's provider names them: tickets in
 * {@value #TICKET_PACKAGE}, pricers in {@value #PRICER_PACKAGE}.
 */
public final class MLSStrategyCache
{
    public static final String TICKET_PACKAGE = "com.rentazo.fa.view.oe.mls.strategy.";
    public static final String TICKET_SUFFIX = "StrategyTicket";
    public static final String PRICER_PACKAGE = "com.rentazo.fa.data.syntheticSymbol.pricers.";
    public static final String PRICER_SUFFIX = "StrategyPricer";

    /**
     * Keyed by destination name, in the order the providers are returned. The lock on this map
     * also guards MODELS, so the two maps always change together.
     */
    private static final Map<String, OEFieldDestination> BROKERS = new LinkedHashMap<String, OEFieldDestination>();
    private static final Map<String, List<String>> MODELS = new LinkedHashMap<String, List<String>>();
    private static final List<MLSStrategyCacheListener> LISTENERS = new CopyOnWriteArrayList<MLSStrategyCacheListener>();

    private MLSStrategyCache()
    {
    }

    /**
     * Reads again the destinations and their strategies, and tells the listeners.
     */
    public static void initialize()
    {
        // Built into local maps first, so a reader never sees a half-filled cache while the
        // providers and classes are being checked.
        Map<String, OEFieldDestination> brokers = new LinkedHashMap<String, OEFieldDestination>();
        Map<String, List<String>> models = new LinkedHashMap<String, List<String>>();
        for (MLSDestProvider provider : MLSDestProviders.getMLSDestProviders(true))
        {
            OEFieldDestination field = provider.getDestField();
            if (field == null)
            {
                continue;
            }
            List<String> names = new ArrayList<String>();
            for (String strategy : provider.getStrategyNames())
            {
                // A strategy is listed only when its ticket class loads. The pricer class is not
                // checked here, so createPricer can still return null for a listed strategy.
                if (loadClass(provider.getStrategyFullClassName(TICKET_PACKAGE, strategy, TICKET_SUFFIX)) != null)
                {
                    names.add(strategy);
                }
            }
            // A destination with no loadable ticket is left out entirely. When no provider has
            // one, isEmpty returns true.
            if (!names.isEmpty())
            {
                brokers.put(field.getDestination(), field);
                models.put(field.getDestination(), Collections.unmodifiableList(names));
            }
        }
        // Clearing and refilling both maps in one synchronized block means readers see either the
        // whole old cache or the whole new one.
        synchronized (BROKERS)
        {
            BROKERS.clear();
            BROKERS.putAll(brokers);
            MODELS.clear();
            MODELS.putAll(models);
        }
        // Listeners are told outside the lock and after the swap, so a listener that reads the
        // cache sees the new content. Iterating the copy-on-write list lets a listener add or
        // remove listeners during the notification without a ConcurrentModificationException.
        for (MLSStrategyCacheListener listener : LISTENERS)
        {
            listener.cacheUpdated();
        }
    }

    /** @return true when the user can trade no multi-leg spread strategy */
    public static boolean isEmpty()
    {
        synchronized (BROKERS)
        {
            return BROKERS.isEmpty();
        }
    }

    /** @return the destinations offering strategies */
    public static Collection<OEFieldDestination> getBrokers()
    {
        synchronized (BROKERS)
        {
            return new ArrayList<OEFieldDestination>(BROKERS.values());
        }
    }

    /**
     * @param name the destination's name or display name
     * @return the destination, or null
     */
    public static OEFieldDestination getBroker(String name)
    {
        if (name == null)
        {
            return null;
        }
        synchronized (BROKERS)
        {
            for (OEFieldDestination broker : BROKERS.values())
            {
                // Matches either the destination name or its display name, ignoring case. The
                // first match in provider order wins.
                if (name.equalsIgnoreCase(broker.getDestination()) || name.equalsIgnoreCase(broker.getDisplayString()))
                {
                    return broker;
                }
            }
        }
        return null;
    }

    /** @return the strategies of the destination; empty for an unknown one */
    public static Collection<String> getModelNames(OEField broker)
    {
        if (broker == null)
        {
            return Collections.emptyList();
        }
        // A field that is not a destination is keyed by its toString. The scan ignores case,
        // unlike a plain map lookup.
        String key = broker instanceof OEFieldDestination ? ((OEFieldDestination) broker).getDestination() : broker.toString();
        synchronized (BROKERS)
        {
            for (Map.Entry<String, List<String>> entry : MODELS.entrySet())
            {
                if (entry.getKey().equalsIgnoreCase(key))
                {
                    // Returns the unmodifiable list stored by initialize, so a caller cannot
                    // change the cache through it.
                    return entry.getValue();
                }
            }
        }
        return Collections.emptyList();
    }

    /**
     * Makes a new ticket of the strategy.
     *
     * @return the ticket, or null when the destination or strategy has none
     */
    public static SyntheticSymbolTicket getTicket(OEField broker, String modelName)
    {
        if (broker == null || modelName == null)
        {
            return null;
        }
        String dest = broker instanceof OEFieldDestination ? ((OEFieldDestination) broker).getDestination() : broker.toString();
        // Goes to the provider rather than to MODELS, so a ticket can be made for a strategy the
        // cache does not list, as long as its class exists.
        MLSDestProvider provider = MLSDestProviders.getMLSDestProvider(dest);
        if (provider == null)
        {
            return null;
        }
        Object ticket = newInstance(provider.getStrategyFullClassName(TICKET_PACKAGE, modelName, TICKET_SUFFIX));
        return ticket instanceof SyntheticSymbolTicket ? (SyntheticSymbolTicket) ticket : null;
    }

    /**
     * Makes the pricer of a spread of the destination and strategy.
     *
     * @return the pricer, or null when the strategy has none
     */
    public static SyntheticSymbolHandler createPricer(String dest, String exDest)
    {
        MLSDestProvider provider = MLSDestProviders.getMLSDestProvider(dest);
        if (provider == null || exDest == null)
        {
            return null;
        }
        Object pricer = newInstance(provider.getStrategyFullClassName(PRICER_PACKAGE, exDest, PRICER_SUFFIX));
        if (pricer instanceof SyntheticSymbolHandler)
        {
            SyntheticSymbolHandler handler = (SyntheticSymbolHandler) pricer;
            // The pricer is told its destination and strategy before it is handed out.
            handler.setDestinationAndStrategy(dest, exDest);
            return handler;
        }
        return null;
    }

    public static void addListener(MLSStrategyCacheListener listener)
    {
        // A listener already registered is not added again, so it is told only once per
        // initialize.
        if (listener != null && !LISTENERS.contains(listener))
        {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(MLSStrategyCacheListener listener)
    {
        LISTENERS.remove(listener);
    }

    private static Class<?> loadClass(String className)
    {
        if (className == null)
        {
            return null;
        }
        try
        {
            // Class.forName also initializes the class. Catching LinkageError as well means a
            // class whose dependencies fail to load counts as absent instead of breaking
            // initialize.
            return Class.forName(className);
        }
        catch (ClassNotFoundException | LinkageError e)
        {
            return null;
        }
    }

    private static Object newInstance(String className)
    {
        Class<?> type = loadClass(className);
        if (type == null)
        {
            return null;
        }
        try
        {
            // Needs a public no-argument constructor. A missing or inaccessible constructor, or
            // one that throws, is logged, and null is returned.
            return type.getDeclaredConstructor().newInstance();
        }
        catch (Exception e)
        {
            StringOut.println("Cannot make " + className + ": " + e);
            return null;
        }
    }
}
