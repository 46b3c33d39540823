package com.rentazo.fa.data.syntheticSymbol.multileg.pairs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import com.rentazo.fa.data.oe.OEDestinations;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessageInfo;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.AlgoStrategyFilter;
import com.rentazo.fa.data.oe.algo.AlgoStrategyList;
import com.rentazo.fa.data.oe.algo.AlgoStrategyUtil;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.fa.data.syntheticSymbol.SyntheticSymbolHandler;
import com.rentazo.util.StringOut;

/**
 * The pairs destinations (brokers) the user's order server lists and their strategies (models).
 * <p>
 * Legacy strategies are client classes: a destination flagged for pairs offers each of its
 * ex-destinations for which the class {@value #STRATEGY_PACKAGE}&lt;DEST&gt;PAIRS&lt;MODEL&gt;Strategy
 * exists (names in capitals, without spaces or punctuation, e.g. UBSPAIRSRISKARBStrategy).
 * Newer strategies are described in FIX XML by the destinations that allow them; the methods
 * ending in "Plus" include those destinations.
 */
public final class PairsStrategyCache
{
    public static final String STRATEGY_PACKAGE = "com.rentazo.fa.view.oe.pairs.strategy.";
    private static final String PAIRS = "PAIRS";
    private static final String STRATEGY_SUFFIX = "Strategy";

    private static final Map<String, OEFieldDestination> BROKERS = new LinkedHashMap<String, OEFieldDestination>();
    private static final Map<String, Map<String, Class<?>>> MODELS = new LinkedHashMap<String, Map<String, Class<?>>>();
    private static final Map<String, OEFieldDestination> XML_BROKERS = new LinkedHashMap<String, OEFieldDestination>();
    private static final List<PairsStrategyCacheListener> LISTENERS = new CopyOnWriteArrayList<PairsStrategyCacheListener>();

    private PairsStrategyCache()
    {
    }

    /**
     * Reads again the destinations and their strategies, and tells the listeners: first of the
     * legacy strategies, then, once the FIX XML destinations are read too, that the load is
     * complete.
     */
    public static void initialize()
    {
        Map<String, OEFieldDestination> brokers = new LinkedHashMap<String, OEFieldDestination>();
        Map<String, Map<String, Class<?>>> models = new LinkedHashMap<String, Map<String, Class<?>>>();
        OEDestinations destinations = OEServerConnection.getDestinations();
        if (destinations != null)
        {
            for (OEFieldDestination dest : destinations.getDestinationList())
            {
                if (!dest.allows3(OEMessageInfo.OEA_DEST3_HAS_PAIRS))
                {
                    continue;
                }
                Map<String, Class<?>> classes = new LinkedHashMap<String, Class<?>>();
                for (String exDest : destinations.findExDestinations(dest.getDestination()))
                {
                    Class<?> type = findStrategyClass(dest.getDestination(), exDest);
                    if (type != null)
                    {
                        classes.put(exDest, type);
                    }
                }
                if (!classes.isEmpty())
                {
                    brokers.put(dest.getDestination(), dest);
                    models.put(dest.getDestination(), classes);
                }
            }
        }
        synchronized (BROKERS)
        {
            BROKERS.clear();
            BROKERS.putAll(brokers);
            MODELS.clear();
            MODELS.putAll(models);
        }
        for (PairsStrategyCacheListener listener : LISTENERS)
        {
            listener.cacheUpdated();
        }

        Map<String, OEFieldDestination> xmlBrokers = new LinkedHashMap<String, OEFieldDestination>();
        try
        {
            for (OEFieldDestination dest : AlgoStrategyUtil.getPairsXMLDestinationList())
            {
                xmlBrokers.put(dest.getDestination(), dest);
            }
        }
        catch (RuntimeException e)
        {
            StringOut.println("Pairs FIX XML destinations not read: " + e);
        }
        synchronized (BROKERS)
        {
            XML_BROKERS.clear();
            XML_BROKERS.putAll(xmlBrokers);
        }
        for (PairsStrategyCacheListener listener : LISTENERS)
        {
            listener.cacheUpdatedXMLLoadComplete();
        }
    }

    /** @return the class of the legacy strategy, or null when the client has none */
    private static Class<?> findStrategyClass(String dest, String exDest)
    {
        if (dest == null || exDest == null)
        {
            return null;
        }
        String broker = normalize(dest);
        if (broker.endsWith(PAIRS))
        {
            broker = broker.substring(0, broker.length() - PAIRS.length());
        }
        String className = STRATEGY_PACKAGE + broker + PAIRS + normalize(exDest) + STRATEGY_SUFFIX;
        try
        {
            Class<?> type = Class.forName(className);
            return SyntheticSymbolHandler.class.isAssignableFrom(type) ? type : null;
        }
        catch (ClassNotFoundException | LinkageError e)
        {
            return null;
        }
    }

    private static String normalize(String name)
    {
        StringBuilder sb = new StringBuilder();
        for (char ch : name.toCharArray())
        {
            if (Character.isLetterOrDigit(ch))
            {
                sb.append(Character.toUpperCase(ch));
            }
        }
        return sb.toString();
    }

    /** @return true when the user can trade no legacy pairs strategy */
    public static boolean isEmpty()
    {
        synchronized (BROKERS)
        {
            return BROKERS.isEmpty();
        }
    }

    /** @return the destinations offering legacy strategies */
    public static Collection<OEFieldDestination> getBrokers()
    {
        synchronized (BROKERS)
        {
            return new ArrayList<OEFieldDestination>(BROKERS.values());
        }
    }

    /**
     * @param includeLegacy true to list the destinations of legacy strategies too
     * @return the destinations offering FIX XML pairs strategies (and the legacy ones)
     */
    public static Collection<OEFieldDestination> getBrokersPlus(boolean includeLegacy)
    {
        Map<String, OEFieldDestination> all = new LinkedHashMap<String, OEFieldDestination>();
        synchronized (BROKERS)
        {
            all.putAll(XML_BROKERS);
            if (includeLegacy)
            {
                for (Map.Entry<String, OEFieldDestination> entry : BROKERS.entrySet())
                {
                    all.putIfAbsent(entry.getKey(), entry.getValue());
                }
            }
        }
        return new ArrayList<OEFieldDestination>(all.values());
    }

    /** @return the legacy strategy destination of the name or display name, or null */
    public static OEFieldDestination getBroker(String name)
    {
        synchronized (BROKERS)
        {
            return find(BROKERS.values(), name);
        }
    }

    /** @return the pairs destination (FIX XML or legacy) of the name or display name, or null */
    public static OEFieldDestination getBrokerPlus(String name)
    {
        return find(getBrokersPlus(true), name);
    }

    private static OEFieldDestination find(Collection<OEFieldDestination> brokers, String name)
    {
        if (name == null)
        {
            return null;
        }
        for (OEFieldDestination broker : brokers)
        {
            if (name.equalsIgnoreCase(broker.getDestination()) || name.equalsIgnoreCase(broker.getDisplayString()))
            {
                return broker;
            }
        }
        return null;
    }

    /** @return the legacy strategies of the destination; empty for an unknown one */
    public static Collection<String> getModelNames(OEField broker)
    {
        Map<String, Class<?>> classes = classesOf(broker);
        return classes == null ? Collections.<String>emptyList() : new ArrayList<String>(classes.keySet());
    }

    /** @return the class of the legacy strategy, or null */
    public static Class<?> getClass(OEField broker, String modelName)
    {
        Map<String, Class<?>> classes = classesOf(broker);
        if (classes == null || modelName == null)
        {
            return null;
        }
        for (Map.Entry<String, Class<?>> entry : classes.entrySet())
        {
            if (entry.getKey().equalsIgnoreCase(modelName))
            {
                return entry.getValue();
            }
        }
        return null;
    }

    private static Map<String, Class<?>> classesOf(OEField broker)
    {
        if (broker == null)
        {
            return null;
        }
        String key = broker instanceof OEFieldDestination ? ((OEFieldDestination) broker).getDestination() : broker.toString();
        synchronized (BROKERS)
        {
            for (Map.Entry<String, Map<String, Class<?>>> entry : MODELS.entrySet())
            {
                if (entry.getKey().equalsIgnoreCase(key))
                {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    /**
     * @return the names of the FIX XML pairs strategies of the destination, the ones the Pairs ticket
     *         sends; Pairs (Legacy) lists the legacy ones through getModelNames
     */
    public static Collection<String> getStrategyNames(OEFieldDestination broker)
    {
        List<String> names = new ArrayList<String>();
        if (broker == null)
        {
            return names;
        }
        AlgoStrategyList list = AlgoStrategyUtil.getStrategyList(broker.getDestination(), new AlgoStrategyFilter(), false);
        if (list != null)
        {
            for (int i = 0; i < list.size(); i++)
            {
                AlgoStrategy strategy = list.get(i);
                if (strategy instanceof AlgoStrategyPairsXml && !names.contains(strategy.getName()))
                {
                    names.add(strategy.getName());
                }
            }
        }
        return names;
    }

    /**
     * Makes the handler of a pair of the destination and strategy: the pairs handler of a FIX XML
     * strategy, or a new instance of the legacy strategy class.
     *
     * @return the handler, or null when the strategy has none
     */
    public static SyntheticSymbolHandler createHandler(String dest, String exDest)
    {
        if (dest == null || exDest == null)
        {
            return null;
        }
        AlgoStrategy strategy = AlgoStrategyUtil.getAlgoStrategy(dest, exDest);
        if (strategy instanceof AlgoStrategyPairsXml)
        {
            PairsSyntheticSymbolHandler handler = new PairsSyntheticSymbolHandler();
            handler.setAlgoStrategy(strategy);
            return handler;
        }
        Class<?> type = getClass(getBroker(dest), exDest);
        if (type == null)
        {
            type = findStrategyClass(dest, exDest);
        }
        if (type == null)
        {
            return null;
        }
        try
        {
            SyntheticSymbolHandler handler = (SyntheticSymbolHandler) type.getDeclaredConstructor().newInstance();
            handler.setDestinationAndStrategy(dest, exDest);
            return handler;
        }
        catch (Exception e)
        {
            StringOut.println("Cannot make pairs strategy " + type.getName() + ": " + e);
            return null;
        }
    }

    public static void addListener(PairsStrategyCacheListener listener)
    {
        if (listener != null && !LISTENERS.contains(listener))
        {
            LISTENERS.add(listener);
        }
    }

    public static void removeListener(PairsStrategyCacheListener listener)
    {
        LISTENERS.remove(listener);
    }
}
