package com.rentazo.fa.data.oe.pending.server;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.PendingEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The pending orders one pending query has received, by message key (26931), and the listeners
 * sharing that query. Each message of the query goes to the listeners that accept it
 * (validateMessage) as a pending event whose update is the message: type 1 for orders and
 * control messages, type 2 for a change to an order (26928, merged into the order held), type 3
 * for a removed order, and, once the query completes, type 4 with no update. A listener that
 * joins the query later, or asks for it again, is given the orders already held. A summary
 * query's summaries (26930, one a symbol) are held the same way, until 26932 clears one.
 */
public class PendingDataSubCollection extends ConcurrentHashMap<String, OEMessage> {

    private static final long serialVersionUID = 2183644090671384466L;

    /** a query key the server has not (or no longer) assigned */
    public static final int NO_QUERY_KEY = -122;

    private final List<PendingDataListener> listeners = new CopyOnWriteArrayList<PendingDataListener>();

    private volatile int queryKey = NO_QUERY_KEY;

    public PendingDataSubCollection(PendingDataListener listener) {
        listeners.add(listener);
    }

    public PendingDataSubCollection(List<PendingDataListener> listeners) {
        this.listeners.addAll(listeners);
    }

    /** @return the key the server gave the query (26925), or -122 before it has given one */
    public int getQueryKey() {
        return queryKey;
    }

    public void setQueryKey(int queryKey) {
        this.queryKey = queryKey;
    }

    public List<PendingDataListener> getPendingDataListeners() {
        return listeners;
    }

    public void removePendingDataListeners(List<PendingDataListener> oldListeners) {
        listeners.removeAll(oldListeners);
    }

    /**
     * @param query the query the listener joins
     */
    public void attachListener(PendingDataListener listener, PendingQuery query) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        for (OEMessage order : new ArrayList<OEMessage>(values())) {
            if (listener.validateMessage(order)) {
                listener.queryUpdate(new PendingEvent(new UpdateReceivedEvent(this, order), 1));
            }
        }
    }

    public void attachListeners(List<PendingDataListener> newListeners, PendingQuery query) {
        for (PendingDataListener listener : newListeners) {
            attachListener(listener, query);
        }
    }

    public void handleMessage(OEMessageReceivedEvent event) {
        OEMessage message = event.getMessage();
        if (message == null) {
            return;
        }
        switch (message.getID()) {
            case 26920: // query started: a fresh snapshot follows
            case 27176: // user spread (created exchange symbol) query started
                OEFieldLong keyField = message.getLong(26925);
                if (keyField != null) {
                    queryKey = keyField.getInteger();
                }
                clear();
                notifyListeners(message, 1);
                break;
            case 26918: // pending order
            case 26930: // pending summary of a symbol
                put(OrderMessages.getOrderId(message), message);
                notifyListeners(message, 1);
                break;
            case 26928: { // changed fields of an order
                OEMessage order = get(OrderMessages.getOrderId(message));
                if (order != null) {
                    for (OEField field : message.getAllFields()) {
                        order.replaceField(field);
                    }
                }
                notifyListeners(message, 2);
                break;
            }
            case 26927: // order no longer pending
            case 26932: // summary of a symbol cleared
                remove(OrderMessages.getOrderId(message));
                notifyListeners(message, 3);
                break;
            case 26921: // query complete
                notifyListeners(message, 1);
                for (PendingDataListener listener : listeners) {
                    listener.queryUpdate(new PendingEvent(new UpdateReceivedEvent(this, null), 4));
                }
                break;
            case 7:
            case 12:
                clear();
                notifyListeners(message, 1);
                break;
            default:
                notifyListeners(message, 1);
                break;
        }
    }

    private void notifyListeners(OEMessage message, int eventType) {
        for (PendingDataListener listener : listeners) {
            if (listener.validateMessage(message)) {
                listener.queryUpdate(new PendingEvent(new UpdateReceivedEvent(this, message), eventType));
            }
        }
    }

    public void notifyListenersOfLostConnection() {
        for (PendingDataListener listener : listeners) {
            listener.lostConnection();
        }
    }

    /** @return the orders held, as the map prints them */
    public String toStringSuper() {
        return super.toString();
    }

    public String dumpDebug() {
        StringBuilder builder = new StringBuilder();
        builder.append("query key: ").append(queryKey).append(", listeners: ").append(listeners.size()).append('\n');
        for (OEMessage order : values()) {
            builder.append(order.toString(2)).append('\n');
        }
        return builder.toString();
    }

    @Override
    public boolean equals(Object object) {
        return this == object;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
