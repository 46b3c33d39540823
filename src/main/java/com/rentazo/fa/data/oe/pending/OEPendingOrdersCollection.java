package com.rentazo.fa.data.oe.pending;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.oe.helpers.OEMessageReceivedHandler;
import com.rentazo.fa.data.oe.listeners.OEMessageReceivedListener;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The user's orders that are still working (shares left to fill), as the order data (16) the
 * order server sends show them, by order id. Listeners are told as an order comes, changes and
 * goes, and refresh listeners when the server starts (55) and finishes (47) sending an account's
 * orders again. A logoff or disconnect (12, 7) empties the list.
 */
public class OEPendingOrdersCollection implements OEMessageReceivedHandler<OEMessageReceivedEvent> {

    private static final OEPendingOrdersCollection masterList = new OEPendingOrdersCollection();

    private final Map<String, OrderMessage> orders = new LinkedHashMap<String, OrderMessage>();
    private final List<OEPendingOrdersListener> listeners = new CopyOnWriteArrayList<OEPendingOrdersListener>();
    private final List<OEPendingRefreshListener> refreshListeners = new CopyOnWriteArrayList<OEPendingRefreshListener>();
    private volatile boolean refreshing = false;

    private OEPendingOrdersCollection() {
        EventRegistry.addListener("OEMessageReceivedEvent", OEMessageReceivedListener.newListener(this, this));
    }

    public static OEPendingOrdersCollection getMasterList() {
        return masterList;
    }

    /** the same list as getMasterList; the call makes sure it listens for orders */
    public static OEPendingOrdersCollection getInstance() {
        return masterList;
    }

    @Override
    public void handleMessage(OEMessageReceivedEvent event) {
        OEMessage message = event.getMessage();
        if (message == null) {
            return;
        }
        switch (message.getID()) {
            case 16:
                update(message);
                break;
            case 7:
            case 12:
                // the connection is gone: a refresh under way ends with no 47
                boolean wasRefreshing = refreshing;
                refreshing = false;
                clear();
                if (wasRefreshing) {
                    for (OEPendingRefreshListener listener : refreshListeners) {
                        listener.pendingRefreshDone();
                    }
                }
                break;
            case 55:
                refreshing = true;
                for (OEPendingRefreshListener listener : refreshListeners) {
                    listener.pendingRefreshStart();
                }
                break;
            case 47:
                refreshing = false;
                for (OEPendingRefreshListener listener : refreshListeners) {
                    listener.pendingRefreshDone();
                }
                break;
            default:
                break;
        }
    }

    private void update(OEMessage message) {
        String orderId = OrderMessages.getOrderId(message);
        boolean pending = message.isPending();
        OrderMessage previous;
        synchronized (orders) {
            previous = pending ? orders.put(orderId, message) : orders.remove(orderId);
        }
        for (OEPendingOrdersListener listener : listeners) {
            if (pending && previous == null) {
                listener.addedPendingOrder(message);
            } else if (pending) {
                listener.updatedPendingOrder(message);
            } else if (previous != null) {
                listener.removedPendingOrder(message);
            }
        }
    }

    /** forgets every order, telling the listeners each one is gone */
    public void clear() {
        List<OrderMessage> removed;
        synchronized (orders) {
            removed = getSnapShot();
            orders.clear();
        }
        for (OrderMessage order : removed) {
            for (OEPendingOrdersListener listener : listeners) {
                listener.removedPendingOrder(order);
            }
        }
    }

    /** forgets every order and asks the order server for the orders again */
    public void clearAndRefresh() {
        clear();
        if (OEServerConnection.isConnected()) {
            OEMessage request = OEMessageFactory.createOEMessage();
            request.addField(OESettingsData.getIDNum());
            request.addField(new OEFieldLong(51, OEServerConnection.getConnectionID()));
            request.setType(new OEFieldLong(15, 0));
            OEServerConnection.sendMessage(request);
        }
    }

    /** tells every listener of every order held, as if each had just come */
    public void sendGlobalRefresh() {
        for (OrderMessage order : getSnapShot()) {
            for (OEPendingOrdersListener listener : listeners) {
                listener.addedPendingOrder(order);
            }
        }
    }

    /** @return the orders held, in the order they came */
    public List<OrderMessage> getSnapShot() {
        synchronized (orders) {
            return new ArrayList<OrderMessage>(orders.values());
        }
    }

    public List<OrderMessage> getPendingOrders() {
        return getSnapShot();
    }

    /** @return true while the order of the message is still working */
    public boolean isPending(OrderMessage message) {
        synchronized (orders) {
            return orders.containsKey(OrderMessages.getOrderId(message));
        }
    }

    public void addListener(OEPendingOrdersListener listener) {
        listeners.add(listener);
    }

    public void removeListener(OEPendingOrdersListener listener) {
        listeners.remove(listener);
    }

    public boolean containsListener(OEPendingOrdersListener listener) {
        return listeners.contains(listener);
    }

    /** a listener that comes while no refresh is under way is told at once that the list is complete */
    public void addPendingRefreshListener(OEPendingRefreshListener listener) {
        refreshListeners.add(listener);
        if (!refreshing) {
            listener.pendingRefreshDone();
        }
    }

    public void removePendingRefreshListener(OEPendingRefreshListener listener) {
        refreshListeners.remove(listener);
    }

    public void printOrders() {
        List<OrderMessage> snapShot = getSnapShot();
        StringOut.println("Pending orders: " + snapShot.size());
        for (OrderMessage order : snapShot) {
            StringOut.println(order.toString(2));
        }
    }
}
