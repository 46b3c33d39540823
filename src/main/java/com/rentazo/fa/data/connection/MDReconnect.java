package com.rentazo.fa.data.connection;

import com.rentazo.connection.ServerConstants;
import com.rentazo.connection.ServerDomainType;
import com.rentazo.fa.data.DataSource;
import com.rentazo.util.StringOut;

/**
 * Logs the user in to the market data servers again after the connection is lost. It runs on its
 * own thread: it posts a {@link ReconnectingEvent}, then tries up to {@link #MAX_ATTEMPTS} times,
 * {@link #RECONNECT_DELAY_MS} apart, and when none succeeds posts a {@link ConnectionFailureEvent}
 * on the {@link ConnectionFailureEventBus}.
 */
public class MDReconnect {

    public static final int MAX_ATTEMPTS = 5;
    public static final long RECONNECT_DELAY_MS = 5000L;

    private static final class LazyInitializationHolder {
        private static final MDReconnect instance = new MDReconnect();
    }

    public static MDReconnect getInstance() {
        return LazyInitializationHolder.instance;
    }

    private Thread reconnectThread;

    private MDReconnect() {
    }

    /**
     * Starts logging the user in again, unless a reconnect is running already.
     */
    public synchronized void doReconnect(final DataSource userData) {
        if (userData == null || (reconnectThread != null && reconnectThread.isAlive())) {
            return;
        }
        reconnectThread = new Thread(() -> reconnect(userData), "MDReconnect");
        reconnectThread.setDaemon(true);
        reconnectThread.start();
    }

    private void reconnect(DataSource userData) {
        ConnectionFailureEventBus.getInstance().post(new ReconnectingEvent(ServerDomainType.MARKET_DATA));
        boolean connected = false;
        for (int attempt = 1; attempt <= MAX_ATTEMPTS && !connected; attempt++) {
            try {
                Thread.sleep(RECONNECT_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
            StringOut.println("MDReconnect attempt " + attempt + " of " + MAX_ATTEMPTS);
            try {
                connected = userData.login() == ServerConstants.NERR_LOGIN_SUCCESS;
            } catch (Exception e) {
                StringOut.printException(e);
            }
        }
        StringOut.println("MDReconnect finished, connected: " + connected);
        if (!connected) {
            ConnectionFailureEventBus.getInstance().post(new ConnectionFailureEvent(ServerDomainType.MARKET_DATA));
        }
    }
}
