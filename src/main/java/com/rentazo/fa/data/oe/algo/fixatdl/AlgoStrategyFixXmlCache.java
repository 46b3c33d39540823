/*
 * Keeps the parsed FIXatdl strategies of each destination in a map keyed by upper-cased
 * destination name. loadAlgos reads one message. It takes the zipped XML if present and
 * inflatable, else the plain XML, and parses it with a shared JAXB context. It then wraps each
 * StrategyT as a pairs or a plain strategy and swaps the destination's list under the instance
 * lock. Afterwards it posts an update event, or, on the last message of a full load, marks the
 * load complete. Lookups copy the held list under the lock and hand out clones, each given an
 * AlgoDestination from the caller's field.
 */
package com.rentazo.fa.data.oe.algo.fixatdl;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.algo.AlgoDestination;
import com.rentazo.fa.data.oe.algo.AlgoStrategy;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.StrategiesT;
import com.rentazo.fa.data.oe.algo.fixatdl.xml.core.StrategyT;
import com.rentazo.fa.data.oe.algo.pairs.AlgoStrategyPairsXml;
import com.rentazo.util.StringOut;
import com.rentazo.util.Util;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;

/**
 * The FIXatdl strategies of each destination. The order server sends one destination's
 * strategy definition per message (1093 when all destinations are requested, 1755 when one is
 * updated): the destination in field 42 and the FIXatdl XML in field 1095, or zipped in 1096.
 * Field 91 is set while more destinations follow; the load is complete when a 1093 message
 * without it arrives. Callers get copies of the strategies with the destination set, so they
 * may change and dispose them.
 */
public class AlgoStrategyFixXmlCache {
    protected static final int DESTINATION_FIELD = 42;
    protected static final int MORE_DATA_FIELD = 91;
    protected static final int XML_DATA_FIELD = 1095;
    protected static final int XML_DATA_ZIP_FIELD = 1096;

    private static final AlgoStrategyFixXmlCache instance = new AlgoStrategyFixXmlCache();
    /**
     * Made on first use inside getJAXBContext and shared by all parses, since a JAXBContext is
     * costly to create and safe to share between threads.
     */
    private static JAXBContext jaxbContext = null;

    private final Map<String, List<AlgoStrategyFixXml>> strategiesByDestination = new HashMap<String, List<AlgoStrategyFixXml>>();
    /**
     * Volatile so a thread asking isLoadComplete sees the value set by another thread without
     * taking the lock.
     */
    private volatile boolean loadComplete = false;

    public static AlgoStrategyFixXmlCache getInstance() {
        return instance;
    }

    private AlgoStrategyFixXmlCache() {
    }

    /**
     * Only clears the flag; strategies already held stay until replaced or until clearAlgos runs.
     */
    public void setLoadStarted() {
        loadComplete = false;
    }

    public boolean isLoadComplete() {
        return loadComplete;
    }

    public synchronized void clearAlgos() {
        for (List<AlgoStrategyFixXml> strategies : strategiesByDestination.values()) {
            for (AlgoStrategyFixXml strategy : strategies) {
                strategy.dispose();
            }
        }
        strategiesByDestination.clear();
    }

    /**
     * Reads the destination's strategy definition from the message, replacing what was held for
     * the destination, and posts the update or load-complete event.
     */
    public void loadAlgos(OEMessage message, boolean isXMLUpdate) {
        String destinationName = getString(message.findField(DESTINATION_FIELD));
        String xml = getXml(message);
        // A message lacking a destination or XML stores nothing, yet still takes part in the event
        // step below, so the final message of a full load completes it even without data.
        if (destinationName != null && xml != null) {
            // Parsing runs before the lock is taken, so lookups are not held up by a large
            // document; a failed parse leaves the previous list in place.
            StrategiesT strategies = parse(destinationName, xml);
            if (strategies != null) {
                List<AlgoStrategyFixXml> list = new ArrayList<AlgoStrategyFixXml>();
                for (StrategyT strategyT : strategies.getStrategyList()) {
                    list.add(strategyT.isPairsStrategy() ? new AlgoStrategyPairsXml(strategyT) : new AlgoStrategyFixXml(strategyT));
                }
                synchronized (this) {
                    // The map entry is replaced and the old list disposed in one locked step, so
                    // getCachedStrategies never snapshots a half-replaced entry.
                    List<AlgoStrategyFixXml> old = strategiesByDestination.put(destinationName.toUpperCase(), list);
                    if (old != null) {
                        for (AlgoStrategyFixXml strategy : old) {
                            strategy.dispose();
                        }
                    }
                }
            }
        }

        if (isXMLUpdate) {
            if (destinationName != null) {
                // An update names its destination, so the event is posted only when the
                // destination field was readable.
                EventRegistry.postEvent(AlgoFixXmlUpdatedEvent.EVENT_STRING, new AlgoFixXmlUpdatedEvent(this, destinationName));
            }
        } else {
            Long moreData = message.getLongValue(MORE_DATA_FIELD);
            // A missing or zero field 91 marks the last message of the load; any other value, such
            // as 1, means more destinations follow.
            if (moreData == null || moreData.longValue() == 0) {
                loadComplete = true;
                EventRegistry.postEvent(AlgoFixXmlLoadCompleteEvent.EVENT_STRING, new AlgoFixXmlLoadCompleteEvent(this));
            }
        }
    }

    /**
     * Trims the field text and turns blank text into null, so "  " and a missing field read the
     * same.
     */
    private static String getString(OEField field) {
        String value = null;
        if (field != null) {
            value = field.getDataAsString();
            if (value != null) {
                value = value.trim();
                if (value.length() == 0) {
                    value = null;
                }
            }
        }
        return value;
    }

    private static String getXml(OEMessage message) {
        String xml = null;
        OEField zipped = message.findField(XML_DATA_ZIP_FIELD);
        // The zipped form is tried first; when it is empty or inflating gives null, the plain XML
        // field is read instead.
        if (zipped != null && zipped.getData() != null && zipped.getData().length > 0) {
            byte[] data = Util.inflateDynamicSize(zipped.getData(), 0);
            if (data != null) {
                xml = new String(data, StandardCharsets.UTF_8).trim();
            }
        }
        if (xml == null) {
            xml = getString(message.findField(XML_DATA_FIELD));
        }
        return xml;
    }

    /**
     * Reads a FIXatdl document; null, after logging, when it is not one.
     */
    public static StrategiesT parse(String sourceName, String xml) {
        StrategiesT strategies = null;
        try {
            // A new Unmarshaller per call, as JAXB unmarshallers are not safe to share between
            // threads while the context is.
            Unmarshaller unmarshaller = getJAXBContext().createUnmarshaller();
            Object root = unmarshaller.unmarshal(new StringReader(xml));
            // Any other root object is logged and gives null, so loadAlgos keeps the destination's
            // previous strategies.
            if (root instanceof StrategiesT) {
                strategies = (StrategiesT) root;
                // postLoadInit runs once per parsed document, before any strategy is made from it.
                strategies.postLoadInit();
            } else {
                StringOut.println("AlgoStrategyFixXmlCache: the strategy definition of " + sourceName + " is not a FIXatdl Strategies document");
            }
        } catch (JAXBException e) {
            StringOut.println("AlgoStrategyFixXmlCache: could not read the strategy definition of " + sourceName);
            StringOut.printException(e);
        }
        return strategies;
    }

    private static synchronized JAXBContext getJAXBContext() throws JAXBException {
        if (jaxbContext == null) {
            jaxbContext = JAXBContext.newInstance(StrategiesT.class);
        }
        return jaxbContext;
    }

    private synchronized List<AlgoStrategyFixXml> getCachedStrategies(OEFieldDestination destField) {
        List<AlgoStrategyFixXml> strategies = null;
        if (destField != null && destField.getDestination() != null) {
            strategies = strategiesByDestination.get(destField.getDestination().toUpperCase());
        }
        // Always a fresh list, empty when the destination is unknown or the field is null, so
        // callers can iterate without the lock while loadAlgos replaces entries.
        return (strategies == null) ? new ArrayList<AlgoStrategyFixXml>() : new ArrayList<AlgoStrategyFixXml>(strategies);
    }

    private static AlgoStrategy copyFor(AlgoStrategyFixXml strategy, OEFieldDestination destField) {
        AlgoStrategy copy = (AlgoStrategy) strategy.clone();
        copy.setAlgoDestination(new AlgoDestination(destField));
        return copy;
    }

    public boolean isFixXmlDestination(OEFieldDestination destField) {
        // True only when at least one strategy is held; a destination whose definition listed no
        // strategies counts as not FIXatdl.
        return !getCachedStrategies(destField).isEmpty();
    }

    /**
     * The destination's FIXatdl strategies; an empty list when it has none.
     */
    public List<AlgoStrategy> getAlgoStrategyList(OEFieldDestination destField) {
        List<AlgoStrategy> list = new ArrayList<AlgoStrategy>();
        for (AlgoStrategyFixXml strategy : getCachedStrategies(destField)) {
            list.add(copyFor(strategy, destField));
        }
        return list;
    }

    public AlgoStrategy getAlgoStrategy(OEFieldDestination destField, String strategyName) {
        AlgoStrategy found = null;
        if (strategyName != null) {
            for (AlgoStrategyFixXml strategy : getCachedStrategies(destField)) {
                // Exact, case-sensitive match on the name; the first match is copied and the rest
                // ignored, with null when none matches.
                if (strategyName.equals(strategy.getName())) {
                    found = copyFor(strategy, destField);
                    break;
                }
            }
        }
        return found;
    }

    public AlgoStrategy getAlgoStrategyByDisplayName(OEFieldDestination destField, String displayName) {
        AlgoStrategy found = null;
        if (displayName != null) {
            for (AlgoStrategyFixXml strategy : getCachedStrategies(destField)) {
                // Same search as getAlgoStrategy, but by display name.
                if (displayName.equals(strategy.getDisplayName())) {
                    found = copyFor(strategy, destField);
                    break;
                }
            }
        }
        return found;
    }
}
