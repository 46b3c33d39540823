/*
 * Keeps the block print listeners of each exchange id, and sends a subscribe or unsubscribe
 * request only when an exchange gains its first or loses its last listener. Requests go through
 * the current server connection with a pending request, and the reader delivers prints back
 * through fireBlockPrint. The map keeps an exchange even when its request could not be sent, so
 * renewSubscriptions resends a subscribe for each exchange it holds when the service comes back.
 * cleanup unsubscribes them all.
 */
package com.rentazo.fa.data.blockprint;

import com.rentazo.api.blockprint.BlockPrintRecordEvent;
import com.rentazo.api.blockprint.BlockPrintRecordListener;
import com.rentazo.connection.PendingRequest;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.Subscriber;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Subscribes the block prints (large trades) of exchanges from the block print service. An
 * exchange is subscribed with its first listener (8000) and unsubscribed with its last (8001);
 * the {@link BlockPrintReader} hands each print to the listeners of its exchange. Registered with
 * the user data under "BlockPrint".
 */
public class BlockPrintRequester implements Subscriber {

    public static final String userDataKey = "BlockPrint";

    static final short ST_BLOCK_PRINT = 79;
    static final short SUB_ADD_BLOCK_PRINTS = 8000;
    static final short SUB_DEL_BLOCK_PRINTS = 8001;

    private static final int[] SERVICES_SUPPORTED = { ST_BLOCK_PRINT };

    /**
     * The lists are copy-on-write, so fireBlockPrint can iterate them without the lock while
     * listeners are added or removed. Removal deletes an exchange whose list becomes empty, so no
     * empty list stays in the map.
     */
    private final Map<Integer, List<BlockPrintRecordListener>> listenersByExchange = new ConcurrentHashMap<>();
    private DataSource userData;

    /**
     * Listens to the block prints of an exchange, subscribing it if it is its first listener.
     */
    public void addBlockPrintListener(int exchange, BlockPrintRecordListener listener) {
        if (listener == null) {
            return;
        }
        boolean subscribe;
        // The empty check and the add share one lock with removal, so two threads cannot both
        // decide to subscribe or both decide to unsubscribe. The request is sent after the lock is
        // released.
        synchronized (listenersByExchange) {
            final List<BlockPrintRecordListener> listeners =
                    listenersByExchange.computeIfAbsent(exchange, k -> new CopyOnWriteArrayList<>());
            // A list is empty only when just created, so this is the exchange's first listener;
            // adding a listener that is already present changes nothing.
            subscribe = listeners.isEmpty();
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        if (subscribe) {
            send(SUB_ADD_BLOCK_PRINTS, exchange);
        }
    }

    /**
     * Stops a listener, unsubscribing the exchange when it was its last one.
     */
    public void removeBlockPrintListener(int exchange, BlockPrintRecordListener listener) {
        boolean unsubscribe = false;
        synchronized (listenersByExchange) {
            final List<BlockPrintRecordListener> listeners = listenersByExchange.get(exchange);
            // An unknown exchange, or a listener that is not in the list, changes nothing and
            // sends nothing.
            if (listeners != null) {
                listeners.remove(listener);
                if (listeners.isEmpty()) {
                    listenersByExchange.remove(exchange);
                    unsubscribe = true;
                }
            }
        }
        if (unsubscribe) {
            send(SUB_DEL_BLOCK_PRINTS, exchange);
        }
    }

    /**
     * Hands a print to the listeners of its exchange.
     */
    void fireBlockPrint(int exchange, BlockPrintRecordEvent event) {
        final List<BlockPrintRecordListener> listeners = listenersByExchange.get(exchange);
        if (listeners != null) {
            for (BlockPrintRecordListener listener : listeners) {
                listener.handleBlockPrintEvent(event);
            }
        }
    }

    private void send(short message, int exchange) {
        final NServerConnection connection = userData == null ? null : userData.getCurrentServerConnection();
        // Without a connection the request is skipped without a message, but the map still holds
        // the exchange, so renewSubscriptions can send it later.
        if (connection == null) {
            return;
        }
        // The request body is the exchange id alone, written by ByteSwap as a 4-byte integer.
        final byte[] data = new byte[4];
        ByteSwap.INT2BA(exchange, data, 0);
        final int requestID = NServerConnection.getNewRequestID();
        final PendingRequest pendingRequest = new PendingRequest(requestID, ST_BLOCK_PRINT, message, data, false, null);
        connection.send(ST_BLOCK_PRINT, message, pendingRequest, data, true);
    }

    @Override
    public void renewSubscriptions(int serviceType) {
        if (!serviceTypeSupported(serviceType)) {
            return;
        }
        // A copy of the keys is taken, so listener changes made during the loop do not affect it.
        final List<Integer> exchanges = new ArrayList<>(listenersByExchange.keySet());
        StringOut.println("Renewing block prints of exchanges " + exchanges);
        for (Integer exchange : exchanges) {
            send(SUB_ADD_BLOCK_PRINTS, exchange);
        }
    }

    @Override
    public void cleanup() {
        // The map is cleared before the unsubscribes are sent, so prints that arrive meanwhile
        // find no listeners.
        final List<Integer> exchanges = new ArrayList<>(listenersByExchange.keySet());
        listenersByExchange.clear();
        for (Integer exchange : exchanges) {
            send(SUB_DEL_BLOCK_PRINTS, exchange);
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
        return serviceType == ST_BLOCK_PRINT;
    }

    @Override
    public int[] getServiceTypesSupported() {
        return SERVICES_SUPPORTED.clone();
    }
}
