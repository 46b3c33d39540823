package com.rentazo.fa.data.connection;

import com.rentazo.connection.ServerDomainType;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEFieldPassword;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.OEMessageLogonIdentityProvider;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.helpers.OEAuthenticator;
import com.rentazo.util.StringOut;

/**
 * Logs in to the order server again after the connection is lost, with the logon of the last
 * successful login. It runs on its own thread: it posts a {@link ReconnectingEvent}, then tries up
 * to {@link #MAX_ATTEMPTS} times, {@link #RECONNECT_DELAY_MS} apart, and when none succeeds posts a
 * {@link ConnectionFailureEvent} on the {@link ConnectionFailureEventBus}. Each attempt first closes
 * what is left of the old connection, keeping the accounts; a session that is already up again
 * ends the reconnect. While it runs, other logins are turned away (see
 * {@link OEAuthenticator#setInProcessOfReconnecting(boolean)}).
 */
public class OEReconnect {

    public static final int MAX_ATTEMPTS = 5;
    public static final long RECONNECT_DELAY_MS = 5000L;
    private static final long TERMINATE_WAIT_MS = 30000L;

    private static final class LazyInitializationHolder {
        private static final OEReconnect instance = new OEReconnect();
    }

    public static OEReconnect getInstance() {
        return LazyInitializationHolder.instance;
    }

    private volatile OEMessageLogon oeMessageLogon;
    private Thread reconnectThread;
    private volatile boolean terminated;

    private OEReconnect() {
    }

    /**
     * Keeps the logon of a successful login for the reconnects.
     */
    public void setOEMessageLogon(OEMessageLogon oeMessageLogon) {
        this.oeMessageLogon = oeMessageLogon;
    }

    /**
     * The user's password has changed: the kept password logon takes the new one. A logon through
     * an identity provider has no password and stays as it is.
     */
    public void changeCachedPassword(CryptStore passwordStore) {
        OEMessageLogon logon = oeMessageLogon;
        if (logon != null && !(logon instanceof OEMessageLogonIdentityProvider) && passwordStore != null) {
            oeMessageLogon = new OEMessageLogon(logon.getOEUserID(), new OEFieldPassword(passwordStore.getString().toCharArray()),
                    logon.getOrderServerConnectionFlavor());
        }
    }

    public synchronized boolean isReconnecting() {
        return reconnectThread != null && reconnectThread.isAlive();
    }

    /**
     * Starts reconnecting, unless a reconnect is running already.
     */
    public synchronized void doReconnect() {
        if (isReconnecting()) {
            return;
        }
        terminated = false;
        reconnectThread = new Thread(this::reconnect, "OEReconnect");
        reconnectThread.setDaemon(true);
        reconnectThread.start();
    }

    /**
     * Stops a running reconnect and waits for it to end (unless called from the reconnect itself).
     */
    public void terminateAndWait() {
        Thread thread;
        synchronized (this) {
            terminated = true;
            thread = reconnectThread;
        }
        if (thread != null && thread.isAlive() && thread != Thread.currentThread()) {
            thread.interrupt();
            try {
                thread.join(TERMINATE_WAIT_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private void reconnect() {
        ConnectionFailureEventBus.getInstance().post(new ReconnectingEvent(ServerDomainType.ORDER_ENTRY));
        boolean connected = false;
        OEAuthenticator.setInProcessOfReconnecting(true);
        try {
            for (int attempt = 1; attempt <= MAX_ATTEMPTS && !connected && !terminated; attempt++) {
                try {
                    Thread.sleep(RECONNECT_DELAY_MS);
                } catch (InterruptedException e) {
                    break;
                }
                if (terminated) {
                    break;
                }
                StringOut.println("OEReconnect attempt " + attempt + " of " + MAX_ATTEMPTS);
                if (OEServerConnection.isAuthenticated() && OEServerConnection.isConnected()) {
                    // a login elsewhere (the user's, after a failed reconnect) has already
                    // brought the session back
                    connected = true;
                } else {
                    try {
                        OEServerConnection.closeConnection(false);
                        connected = login();
                    } catch (Exception e) {
                        StringOut.printException(e);
                    }
                }
            }
        } catch (Exception e) {
            StringOut.printException(e);
        } finally {
            OEAuthenticator.setInProcessOfReconnecting(false);
        }
        StringOut.println("OEReconnect finished, connected: " + connected);
        if (!connected && !terminated) {
            ConnectionFailureEventBus.getInstance().post(new ConnectionFailureEvent(ServerDomainType.ORDER_ENTRY));
        }
    }

    private boolean login() {
        OEMessageLogon logon = oeMessageLogon;
        if (logon == null) {
            return false;
        }
        String userName = logon.getOEUserID();
        String flavor = logon.getOrderServerConnectionFlavor();
        char[] secret = logon.getPassword();
        if (secret == null) {
            return false;
        }
        if (logon instanceof OEMessageLogonIdentityProvider) {
            return OEServerConnection.sendLoginIdentityProvider(userName, new CryptStore(new String(secret)), flavor);
        }
        return OEServerConnection.sendLogin(userName, new OEFieldPassword(secret), flavor);
    }
}
