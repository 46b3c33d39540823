package com.rentazo.fa.data.oe.positions;

import com.rentazo.fa.data.MessageTableRowAdaptor;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.event.UpdateReceivedEvent;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.PositionEvent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The positions one position query has received and the listeners sharing that query. Each
 * message of the query goes to the listeners that accept it (validateMessage) as a position event
 * whose update is a table row of the message: type 1 for data and control messages, type 3 for
 * the history query's acknowledgement (24628), type 5 for a position the server cleared (the row
 * to delete), and, once the query completes, type 4 with no update. A listener that joins the
 * query later, or asks for it again, is given the positions already held.
 */
public class PositionDataSubCollection {

    /** a query key the server has not (or no longer) assigned */
    public static final int NO_QUERY_KEY = -122;

    final List<PositionDataListener> listeners = new CopyOnWriteArrayList<PositionDataListener>();

    /** the positions held, by position key and message type, in the order received */
    private final Map<String, OEMessage> positions = new LinkedHashMap<String, OEMessage>();

    private volatile int queryKey = NO_QUERY_KEY;

    public PositionDataSubCollection(PositionDataListener listener) {
        listeners.add(listener);
    }

    public PositionDataSubCollection(List<PositionDataListener> listeners) {
        this.listeners.addAll(listeners);
    }

    /** @return the key the server gave the query (24607), or -122 before it has given one */
    public int getQueryKey() {
        return queryKey;
    }

    public void setQueryKey(int queryKey) {
        this.queryKey = queryKey;
    }

    public void attachListener(PositionDataListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
        for (OEMessage position : getPositions()) {
            if (listener.validateMessage(position)) {
                notifyListener(listener, position, 1);
            }
        }
    }

    public void attachListeners(List<PositionDataListener> newListeners) {
        for (PositionDataListener listener : newListeners) {
            attachListener(listener);
        }
    }

    private List<OEMessage> getPositions() {
        synchronized (positions) {
            return new ArrayList<OEMessage>(positions.values());
        }
    }

    private static String getPositionKey(OEMessage message) {
        String key = message.getString(24585);
        return (key == null || key.isEmpty()) ? OrderMessages.getOrderId(message) : key;
    }

    public void handleMessage(OEMessageReceivedEvent event) {
        OEMessage message = event.getMessage();
        if (message == null) {
            return;
        }
        switch (message.getID()) {
            case 24606: // query acknowledged
            case 24628: // history query acknowledged
            case 24631: // query started: a fresh snapshot follows
                OEFieldLong keyField = message.getLong(24607);
                if (keyField != null) {
                    queryKey = keyField.getInteger();
                }
                if (message.getID() == 24631) {
                    synchronized (positions) {
                        positions.clear();
                    }
                }
                // the views take the history acknowledgement (its query key) as a control message (3)
                notifyListeners(message, message.getID() == 24628 ? 3 : 1);
                break;
            case 24586: // open
            case 24587: // closed
            case 24588: // average
            case 24589: // history
            case 24621: // statistics
            case 24635: // profit and loss
                synchronized (positions) {
                    positions.put(getPositionKey(message) + "|" + message.getID(), message);
                }
                notifyListeners(message, 1);
                break;
            case 24576: // clear position
            case 24663: // clear open position
                clearPosition(message);
                break;
            case 24613: // query complete
                notifyListeners(message, 1);
                for (PositionDataListener listener : listeners) {
                    listener.queryUpdate(new PositionEvent(new UpdateReceivedEvent(this, null), 4));
                }
                break;
            case 7:
            case 12:
                synchronized (positions) {
                    positions.clear();
                }
                notifyListeners(message, 1);
                break;
            default:
                notifyListeners(message, 1);
                break;
        }
    }

    /**
     * A listener that takes clear messages gets the clear itself; any other is told to delete the
     * rows of the positions cleared.
     */
    private void clearPosition(OEMessage clearMessage) {
        String prefix = getPositionKey(clearMessage) + "|";
        List<OEMessage> cleared = new ArrayList<OEMessage>();
        synchronized (positions) {
            for (Iterator<Map.Entry<String, OEMessage>> iterator = positions.entrySet().iterator(); iterator.hasNext();) {
                Map.Entry<String, OEMessage> entry = iterator.next();
                if (entry.getKey().startsWith(prefix)) {
                    cleared.add(entry.getValue());
                    iterator.remove();
                }
            }
        }
        for (PositionDataListener listener : listeners) {
            if (listener.validateMessage(clearMessage)) {
                notifyListener(listener, clearMessage, 1);
            } else {
                for (OEMessage position : cleared) {
                    if (listener.validateMessage(position)) {
                        notifyListener(listener, position, 5);
                    }
                }
            }
        }
    }

    /**
     * Drops every position held, telling the listeners to delete their rows, then passes the
     * message that caused it on as a control message (type 3).
     */
    public void clear(OEMessage message) {
        List<OEMessage> cleared = getPositions();
        synchronized (positions) {
            positions.clear();
        }
        for (PositionDataListener listener : listeners) {
            for (OEMessage position : cleared) {
                if (listener.validateMessage(position)) {
                    notifyListener(listener, position, 5);
                }
            }
            if (message != null && listener.validateMessage(message)) {
                notifyListener(listener, message, 3);
            }
        }
    }

    private void notifyListeners(OEMessage message, int eventType) {
        for (PositionDataListener listener : listeners) {
            if (listener.validateMessage(message)) {
                notifyListener(listener, message, eventType);
            }
        }
    }

    private void notifyListener(PositionDataListener listener, OEMessage message, int eventType) {
        UpdateReceivedEvent updateEvent = new UpdateReceivedEvent(this, new MessageTableRowAdaptor(message));
        listener.queryUpdate(new PositionEvent(updateEvent, eventType));
    }

    public void notifyListenersOfLostConnection() {
        for (PositionDataListener listener : listeners) {
            listener.lostConnection();
        }
    }

    public String dumpDebug() {
        StringBuilder builder = new StringBuilder();
        builder.append("query key: ").append(queryKey).append(", listeners: ").append(listeners.size()).append('\n');
        for (OEMessage position : getPositions()) {
            builder.append(position.toString(2)).append('\n');
        }
        return builder.toString();
    }
}
