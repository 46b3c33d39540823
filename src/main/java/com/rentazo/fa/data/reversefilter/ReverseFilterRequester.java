/*
 * Tracks, per symbol key, the listeners that want that symbol's reverse-filter changes. add and
 * remove change the map under a lock and decide whether a subscribe or unsubscribe is due. They
 * send it after the lock is released. The reader calls renewSubscriptions when the service comes
 * up, which resends a subscribe for every held symbol. cleanup empties the map and unsubscribes
 * each symbol. Sends need setUserData and a current connection; without them nothing goes out, but
 * the entry stays in the map and is subscribed on the next renewal.
 */
package com.rentazo.fa.data.reversefilter;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.PendingRequest;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.Subscriber;
import com.rentazo.fa.event.reversefilter.ReverseFilterDeleteEvent;
import com.rentazo.fa.event.reversefilter.ReverseFilterUpdateEvent;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subscribes symbols to the reverse filter server, which tells, for a symbol, which of the user's
 * filters it passes and where it ranks in them. A symbol is subscribed with its first listener
 * (SUB_REVERSEFILTER_SUBSCRIBE) and unsubscribed with its last (SUB_REVERSEFILTER_UNSUBSCRIBE);
 * the {@link NReverseFilterReader} hands the changes to the symbol's listeners. Registered with
 * the user data under "ReverseFilterRequester".
 */
public class ReverseFilterRequester implements Subscriber {

    public static final String userDataKey = "ReverseFilterRequester";

    static final short ST_REVERSEFILTERSERVER = 27;
    static final short SUB_REVERSEFILTER_SUBSCRIBE = 5004;
    static final short SUB_REVERSEFILTER_UNSUBSCRIBE = 5005;

    private static final int[] SERVICES_SUPPORTED = { ST_REVERSEFILTERSERVER };

    /**
     * A concurrent map lets getListeners, renewSubscriptions and cleanup read without the lock.
     * The check-then-put in add and the check-then-remove in remove still take
     * synchronized(subscriptions).
     */
    private final Map<String, Subscription> subscriptions = new ConcurrentHashMap<>();
    /**
     * Set by setUserData; while it is null, send does nothing.
     */
    private DataSource userData;

    /**
     * Listens to the filters of a symbol, subscribing it if it is its first listener.
     */
    public void addReverseFilterChangedListener(TSymInfo symbol, ReverseFilterChangedListener listener) {
        if (symbol == null || listener == null) {
            return;
        }
        // For example, symbol "ibm" on exchange 5 gives "IBM@5", so symbols that differ only in
        // case share one subscription.
        final String key = getKey(symbol);
        boolean subscribe = false;
        // The lock makes the lookup, creation and listener add one step, so two first listeners
        // added at once send a single subscribe.
        synchronized (subscriptions) {
            Subscription subscription = subscriptions.get(key);
            if (subscription == null) {
                // The first symbol object given for a key is kept and used for renewals and
                // cleanup.
                subscription = new Subscription(symbol);
                subscriptions.put(key, subscription);
                subscribe = true;
            }
            // A listener already present (by equals) is not added twice, so one remove detaches
            // it.
            if (!subscription.listeners.contains(listener)) {
                subscription.listeners.add(listener);
            }
        }
        if (subscribe) {
            send(SUB_REVERSEFILTER_SUBSCRIBE, symbol);
        }
    }

    /**
     * Stops a listener, unsubscribing the symbol when it was its last one.
     */
    public void removeReverseFilterChangedListener(TSymInfo symbol, ReverseFilterChangedListener listener) {
        // A null or unknown listener removes nothing, so the symbol stays subscribed.
        if (symbol == null) {
            return;
        }
        final String key = getKey(symbol);
        boolean unsubscribe = false;
        synchronized (subscriptions) {
            final Subscription subscription = subscriptions.get(key);
            if (subscription != null) {
                subscription.listeners.remove(listener);
                // Entries are removed once empty, so every entry in the map has at least one
                // listener and only the last removal unsubscribes.
                if (subscription.listeners.isEmpty()) {
                    subscriptions.remove(key);
                    unsubscribe = true;
                }
            }
        }
        if (unsubscribe) {
            send(SUB_REVERSEFILTER_UNSUBSCRIBE, symbol);
        }
    }

    /**
     * Hands a change to the listeners of its symbol.
     */
    void fireUpdateEvent(ReverseFilterUpdateEvent event) {
        // getListeners returns a copy, so a listener may add or remove listeners while events are
        // dispatched.
        for (ReverseFilterChangedListener listener : getListeners(event.getSymbol())) {
            listener.updateEvent(event);
        }
    }

    void fireDeleteEvent(ReverseFilterDeleteEvent event) {
        for (ReverseFilterChangedListener listener : getListeners(event.getSymbol())) {
            listener.deleteEvent(event);
        }
    }

    private List<ReverseFilterChangedListener> getListeners(TSymInfo symbol) {
        // Read without the lock; a null symbol or an unsubscribed key yields an empty list.
        final Subscription subscription = symbol == null ? null : subscriptions.get(getKey(symbol));
        return subscription == null ? new ArrayList<>() : new ArrayList<>(subscription.listeners);
    }

    private static String getKey(TSymInfo symbol) {
        return String.valueOf(symbol.getSymbol()).toUpperCase() + "@" + symbol.getExchangeInt();
    }

    private void send(short message, TSymInfo symbol) {
        final NServerConnection connection = userData == null ? null : userData.getCurrentServerConnection();
        if (connection == null) {
            return;
        }
        // The symbol's output buffer is the request body for both subscribe and unsubscribe.
        final byte[] data = symbol.getOutputBuffer();
        final int requestID = NServerConnection.getNewRequestID();
        final PendingRequest pendingRequest = new PendingRequest(requestID, ST_REVERSEFILTERSERVER, message, data, false, null);
        // The pending request goes to the connection together with the same body.
        connection.send(ST_REVERSEFILTERSERVER, message, pendingRequest, data, true);
    }

    @Override
    public void renewSubscriptions(int serviceType) {
        // Only service type 27 triggers a resend.
        if (!serviceTypeSupported(serviceType)) {
            return;
        }
        // The snapshot avoids holding the lock while sending.
        final List<Subscription> current = new ArrayList<>(subscriptions.values());
        StringOut.println("Renewing " + current.size() + " reverse filter subscriptions");
        for (Subscription subscription : current) {
            send(SUB_REVERSEFILTER_SUBSCRIBE, subscription.symbol);
        }
    }

    @Override
    public void cleanup() {
        final List<Subscription> current = new ArrayList<>(subscriptions.values());
        // The map is cleared before the unsubscribes go out, so events arriving meanwhile find no
        // listeners. userData is kept, so the sends can still reach the connection.
        subscriptions.clear();
        for (Subscription subscription : current) {
            send(SUB_REVERSEFILTER_UNSUBSCRIBE, subscription.symbol);
        }
    }

    @Override
    public Object getUserDataKey() {
        return userDataKey;
    }

    @Override
    public void setUserData(DataSource userData) {
        this.userData = userData;
    }

    @Override
    public boolean serviceTypeSupported(int serviceType) {
        return serviceType == ST_REVERSEFILTERSERVER;
    }

    @Override
    public int[] getServiceTypesSupported() {
        // Returns a copy so callers cannot change the shared array.
        return SERVICES_SUPPORTED.clone();
    }

    private static final class Subscription {
        final TSymInfo symbol;
        /**
         * Copy-on-write keeps the unlocked copy made in getListeners consistent while add and
         * remove run under the lock.
         */
        final List<ReverseFilterChangedListener> listeners = new CopyOnWriteArrayList<>();

        Subscription(TSymInfo symbol) {
            this.symbol = symbol;
        }
    }
}
