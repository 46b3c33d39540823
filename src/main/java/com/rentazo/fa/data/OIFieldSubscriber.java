/*
 * Counts order imbalance fields in a static map from data source to symbol to field IDs. A
 * source's stream is subscribed when its first field arrives and unsubscribed when its last one
 * goes. The data source comes from the symbol, or else from the connection. Its
 * OrderImbalanceSubscriber is looked up under OrderImbalanceSubscriber.userDataKey.
 * finalizeAllFieldSubscriptions subscribes the stream again on a resubmit when the symbol is still
 * in the map.
 */
package com.rentazo.fa.data;

import com.rentazo.fa.data.orderimbalance.OrderImbalanceSubscriber;
import com.rentazo.util.StringOut;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Subscribes the order imbalance (OI) fields. The server sends order imbalance data for all
 * symbols on one stream, which the quote reader applies to the portfolio's symbols; so the
 * stream is subscribed while any symbol holds an OI field, and unsubscribed when the last one
 * lets go. The bookkeeping is shared by all instances: each OI field has its own.
 */
public class OIFieldSubscriber implements FieldSubscriber
{
    /**
     * For each data source, the OI fields each symbol holds.
     */
    private static final Map<DataSource, Map<SymbolData, Set<Integer>>> subscriptions = new HashMap<>();

    public OIFieldSubscriber()
    {
        super();
    }

    private static DataSource findDataSource(NServerConnection serverConnection, SymbolData symbolData)
    {
        // The symbol's own data source wins; the connection's is used only when the symbol has
        // none.
        DataSource dataSource = symbolData != null ? symbolData.getUserData() : null;
        if (dataSource == null && serverConnection != null)
        {
            dataSource = serverConnection.getUserData();
        }
        return dataSource;
    }

    private static OrderImbalanceSubscriber findSubscriber(DataSource dataSource)
    {
        if (dataSource == null)
        {
            return null;
        }
        Object subscriber = dataSource.getSubscriber(OrderImbalanceSubscriber.userDataKey);
        // Null when the source has nothing under the key or holds an object of another type; both
        // callers then skip the stream call.
        return subscriber instanceof OrderImbalanceSubscriber ? (OrderImbalanceSubscriber) subscriber : null;
    }

    @Override
    public void subscribeField(NServerConnection serverConnection, SymbolData inSymbolData, FieldID fieldID, boolean doFlush)
    {
        DataSource dataSource = findDataSource(serverConnection, inSymbolData);
        // Calls without a data source, symbol or field are ignored and leave the counts unchanged.
        if (dataSource == null || inSymbolData == null || fieldID == null)
        {
            return;
        }
        boolean first;
        synchronized (subscriptions)
        {
            Map<SymbolData, Set<Integer>> symbols = subscriptions.computeIfAbsent(dataSource, k -> new HashMap<>());
            // Taken before the field is added: it is true only when no symbol of this data source
            // held a field. For example, symbol A adding field 5 subscribes the stream, but A then
            // adding 6, or B adding 5, does not.
            first = symbols.isEmpty();
            // A set per symbol, so adding the same field twice counts once, and a single
            // unsubscribe removes it.
            symbols.computeIfAbsent(inSymbolData, k -> new HashSet<>()).add(fieldID.getID());
            if (first)
            {
                // Done inside the lock, so an unsubscribe on another thread can't run between the
                // emptiness check and the stream call.
                subscribeStream(dataSource);
            }
        }
    }

    @Override
    public void unSubscribeField(NServerConnection serverConnection, SymbolData inSymbolData, FieldID fieldID, boolean doFlush)
    {
        DataSource dataSource = findDataSource(serverConnection, inSymbolData);
        if (dataSource == null || inSymbolData == null || fieldID == null)
        {
            return;
        }
        boolean last = false;
        synchronized (subscriptions)
        {
            Map<SymbolData, Set<Integer>> symbols = subscriptions.get(dataSource);
            if (symbols == null)
            {
                return;
            }
            Set<Integer> fields = symbols.get(inSymbolData);
            if (fields != null)
            {
                // Removing a field the symbol doesn't hold changes nothing; the symbol leaves the
                // map with its last field.
                fields.remove(fieldID.getID());
                if (fields.isEmpty())
                {
                    symbols.remove(inSymbolData);
                }
            }
            // Dropping the empty entry means the next subscribe for this source creates a fresh
            // map and sees itself as first again.
            if (symbols.isEmpty())
            {
                subscriptions.remove(dataSource);
                last = true;
            }
            if (last)
            {
                OrderImbalanceSubscriber subscriber = findSubscriber(dataSource);
                if (subscriber != null)
                {
                    // One call covers every symbol of the source, since all of them share the one
                    // stream.
                    subscriber.unsubscribeAll();
                }
            }
        }
    }

    /**
     * Subscribes the stream again when asked to resubmit and the symbol holds OI fields.
     */
    @Override
    public void finalizeAllFieldSubscriptions(SymbolData symbolData, boolean resubmitQuery)
    {
        if (!resubmitQuery || symbolData == null)
        {
            return;
        }
        DataSource dataSource = null;
        boolean held = false;
        synchronized (subscriptions)
        {
            // Scans the data sources and stops at the first one whose map holds the symbol.
            for (Map.Entry<DataSource, Map<SymbolData, Set<Integer>>> entry : subscriptions.entrySet())
            {
                if (entry.getValue().containsKey(symbolData))
                {
                    dataSource = entry.getKey();
                    held = true;
                    break;
                }
            }
        }
        if (held)
        {
            subscribeStream(dataSource);
        }
    }

    private static void subscribeStream(DataSource dataSource)
    {
        OrderImbalanceSubscriber subscriber = findSubscriber(dataSource);
        if (subscriber != null)
        {
            subscriber.subscribeAll();
        }
        else
        {
            // A missing subscriber is only logged; the field stays counted in the map either way.
            StringOut.println("OIFieldSubscriber: no " + OrderImbalanceSubscriber.userDataKey + " for " + dataSource);
        }
    }
}
