package com.rentazo.fa.data.lme;

import com.rentazo.connection.PendingRequest;
import com.rentazo.fa.data.DataSource;
import com.rentazo.fa.data.NServerConnection;
import com.rentazo.fa.data.Subscriber;
import com.rentazo.util.ByteSwap;
import com.rentazo.util.StringOut;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Asks for the active contracts of LME metals (SUB_ADD_ACTIVE_BY_METAL), which also subscribes
 * their changes (LME active ticks, read by the {@link LMEActiveReader}). It remembers who asked
 * for which metal, so that after a reconnection each of them asks again. Registered with the user
 * data under "LMEActiveSubscriber".
 */
public class LMEActiveSubscriber implements Subscriber {

    public static final String userDataKey = "LMEActiveSubscriber";

    /** The quote service, which carries the LME active ticks. */
    static final short GROUP_QUOTES = 12;
    static final short SUB_ADD_ACTIVE_BY_METAL = 10600;

    private static final int[] SERVICES_SUPPORTED = { GROUP_QUOTES };

    private final Map<String, List<LMEActiveListRequestListener>> listenersByRoot = new ConcurrentHashMap<>();
    private DataSource userData;

    /**
     * Asks for the active contracts of a metal on an exchange; the listener gets them, and is
     * told to ask again after a reconnection.
     */
    public void requestLMEActiveList(String issuer, int exchange, LMEActiveListRequestListener listener) {
        if (issuer == null || issuer.isEmpty()) {
            return;
        }
        if (listener != null) {
            final List<LMEActiveListRequestListener> listeners =
                    listenersByRoot.computeIfAbsent(issuer.toUpperCase(), k -> new CopyOnWriteArrayList<>());
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
        final NServerConnection connection = userData == null ? null : userData.getCurrentServerConnection();
        if (connection == null) {
            StringOut.println("LME active list for " + issuer + " not requested: no server connection");
            return;
        }
        // the metal's root, zero terminated, then the exchange
        final byte[] root = issuer.getBytes(StandardCharsets.UTF_8);
        final byte[] data = new byte[root.length + 1 + 4];
        System.arraycopy(root, 0, data, 0, root.length);
        ByteSwap.INT2BA(exchange, data, root.length + 1);
        final int requestID = NServerConnection.getNewRequestID();
        final PendingRequest pendingRequest =
                new PendingRequest(requestID, GROUP_QUOTES, SUB_ADD_ACTIVE_BY_METAL, data, false, listener);
        pendingRequest.setCallerData(new ActiveListRequest(issuer, exchange));
        connection.send(GROUP_QUOTES, SUB_ADD_ACTIVE_BY_METAL, pendingRequest, data, true);
    }

    /**
     * Forgets a listener of a metal.
     */
    public void removeLMEActiveListListener(String issuer, LMEActiveListRequestListener listener) {
        if (issuer != null) {
            final List<LMEActiveListRequestListener> listeners = listenersByRoot.get(issuer.toUpperCase());
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    @Override
    public void renewSubscriptions(int serviceType) {
        final List<LMEActiveListRequestListener> all = new ArrayList<>();
        for (List<LMEActiveListRequestListener> listeners : listenersByRoot.values()) {
            for (LMEActiveListRequestListener listener : listeners) {
                if (!all.contains(listener)) {
                    all.add(listener);
                }
            }
        }
        // each listener asks again for what it shows
        listenersByRoot.clear();
        for (LMEActiveListRequestListener listener : all) {
            listener.reconnectServiceRequested();
        }
    }

    @Override
    public void cleanup() {
        listenersByRoot.clear();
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
        return serviceType == GROUP_QUOTES;
    }

    @Override
    public int[] getServiceTypesSupported() {
        return SERVICES_SUPPORTED.clone();
    }

    /**
     * The metal and exchange of a request, kept with its pending request.
     */
    static final class ActiveListRequest {
        final String root;
        final int exchange;

        ActiveListRequest(String root, int exchange) {
            this.root = root;
            this.exchange = exchange;
        }
    }
}
