/*
 * Keeps two static registries of listeners keyed by ticket id: ChangeListeners that receive a
 * ChangeEvent whose source is a PairsAttribute, and PairsMktDataListeners that receive a leg with
 * its SymbolData. Callers register per ticket, notify by ticket and remove listeners again; a
 * ticket's entry is dropped once its list empties. Notification calls listeners in registration
 * order and catches each one's exception so the rest still run.
 */
package com.rentazo.fa.view.oe.pairs;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.common.Log;
import com.rentazo.fa.view.oe.pairs.attributes.PairsAttribute;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PairsAttributeChangeEventManager
{
    /**
     * Duplicates are kept: adding a listener twice notifies it twice, and one remove call takes
     * out a single occurrence.
     */
    private static Map<Integer, List<ChangeListener>> listeners = new HashMap<Integer, List<ChangeListener>>();

    public static void addChangeListener(Integer ticketId, ChangeListener listener) {
        // register a listener for the given ticket
        List<ChangeListener> list = listeners.get(ticketId);
        
        if (list == null) {
            list = new ArrayList<ChangeListener>();
            listeners.put(ticketId, list);
        }
        
        list.add(listener);
    }
    
    public static void removeChangeListener(Integer ticketId, ChangeListener listener) {
        List<ChangeListener> list = listeners.get(ticketId);
        if (list != null) {
            list.remove(listener);
            // Empty lists are removed so the map holds no stale ticket keys.
            if (list.size() == 0) {
                listeners.remove(ticketId);
            }
        }
    }
    
    public static void notifyListeners(Integer ticketId, PairsAttribute pairsAttribute)
    {
        // The event is built even when the ticket has no listeners, and one instance is shared by
        // all of them.
        ChangeEvent changeEvent = new ChangeEvent(pairsAttribute);
        List<ChangeListener> list = listeners.get(ticketId);
        if (list != null) {
            for (ChangeListener listener : list) {
                try {
                    listener.stateChanged(changeEvent);
                } catch (Exception e) {
                    System.out.println("Error notifying listener of change event: " + pairsAttribute.toString() + ": " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    private static Map<Integer, List<PairsMktDataListener>> mktDataListeners = new HashMap<Integer, List<PairsMktDataListener>>();

    public static void addMktDataChangeListener(Integer ticketId, PairsMktDataListener listener) {
        // register a market data listener for the given ticket
        List<PairsMktDataListener> list = mktDataListeners.get(ticketId);
        
        if (list == null) {
            list = new ArrayList<PairsMktDataListener>();
            mktDataListeners.put(ticketId, list);
        }
        
        list.add(listener);
    }
    
    public static void removeMktDataChangeListener(Integer ticketId, PairsMktDataListener listener) {
        List<PairsMktDataListener> list = mktDataListeners.get(ticketId);
        if (list != null) {
            list.remove(listener);
        }
        // Same cleanup as above: a ticket whose last market data listener is removed loses its
        // entry, so later notifications for it return false.
        if (list != null && list.size() == 0) {
            mktDataListeners.remove(ticketId);
        }
    }
    
    /**
     * Returns false only when no list exists for the ticket; otherwise true, even if leg or
     * symbolData is null and no listener is called.
     */
    public static boolean notifyMktDataListeners(Integer ticketId, PairsLeg leg, SymbolData symbolData)
    {
        List<PairsMktDataListener> list = mktDataListeners.get(ticketId);
        if (list == null) {
            Log.err("PairsAttrbiuteChangeEventManager", "No listeners found for ticket: " + ticketId +
                    ", probable widowed symbol subscription");
            return false;
        }
        
        for (PairsMktDataListener listener : list) {
            try {
                // A null leg or symbolData skips every listener, yet the method still reports
                // true.
                if (leg != null && symbolData != null) {
                    listener.mktDataChanged(leg, symbolData);
                }
            } catch (Exception e) {
                System.out.println("Error notifying listener of market data change event: " + e.getMessage());
                e.printStackTrace();
            }
        }
        return true;
    }
}
