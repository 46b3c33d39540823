/*
 * Holds a single process-wide connection to another application over a MessageTransport, with all
 * state kept in static fields so every caller shares it. getInstance starts the listener on first
 * use, and the listener callback updates the connection flags, stores incoming access tokens and
 * hands each message type to InterProcessCommunicationUtil. closeService, or finding communication
 * disabled, marks the service as shut down, after which getInstance returns null for the rest of
 * the process. Creation runs under the class lock and token replacement under its own lock, while
 * the AtomicBoolean flags are read without locking.
 */
package com.rentazo.fa.data.interprocess.communiction;

import com.rentazo.fa.data.UserDataImpl;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.ipc.MessageTransport;

import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicBoolean;

import static com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationConstants.ACCESS_TOKEN;
import static com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationConstants.CONNECTION_ESTABLISHED;
import static com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationConstants.CONNECTION_LOST;
import static com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationConstants.CONNECTION_REESTABLISHED;
import static com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationConstants.CYCLE_ACCOUNT;
import static com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationConstants.CYCLE_SYMBOL;
import static com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationConstants.CYCLE_TARGET;
import static com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationConstants.JAVA_IPC_LISTENER;
import static com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationConstants.MESSAGE_TYPE_NO_OP;
import static com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationConstants.MESSAGE_TYPE_RECEIVED;
import static com.rentazo.fa.data.interprocess.communiction.InterProcessCommunicationConstants.PMS_CLOSING;

public class InterProcessCommunication {

    /**
     * Set by the listener on connection-established or connection-reestablished, and cleared on
     * connection-lost or on reset.
     */
    private static AtomicBoolean connectionEstablished = new AtomicBoolean(false);

    /**
     * Set only inside the MessageTransport creation callback; while it is false, every getInstance
     * call re-enters the startup check.
     */
    private static AtomicBoolean listenerEstablished = new AtomicBoolean(false);

    /**
     * Becomes true on the first access-token message and is never cleared in this class.
     */
    private static AtomicBoolean tokenReceived = new AtomicBoolean(false);

    /**
     * Changed only through setIsUsingPMSToken.
     */
    private static AtomicBoolean isUsingPMSToken = new AtomicBoolean(false);

    /**
     * Once true, isEnableCommunication refuses to start again, so a shutdown lasts for the rest of
     * the process.
     */
    private static AtomicBoolean hasBeenShutDown = new AtomicBoolean(false);

    /**
     * The object that getInstance returns: null until startup, and null after shutdown or when
     * communication is disabled.
     */
    private static InterProcessCommunication ipc = null;

    private static MessageTransport messageTransport = null;

    private static CryptStore lastAccessTokenReceived = null;

    /**
     * Guards replacement of lastAccessTokenReceived, so two replacements cannot both destroy the
     * same old token.
     */
    private static Object lastAccessTokenLock = new Object();

    /**
     * May start the listener as a side effect, and returns null when communication is disabled or
     * was shut down, so callers must check for null.
     */
    public static InterProcessCommunication getInstance() {
        isListenerCreated();
        return ipc;
    }

    protected static void isListenerCreated() {
        // Double-checked: the unlocked read skips the lock once the listener exists, and the
        // second read inside the lock stops two threads from both creating it.
        if(!listenerEstablished.get()) {
            InterProcessCommunicationUtil.printDebug(2, "InterProcessCommunication.getInstance() called");
            synchronized (InterProcessCommunication.class) // block that prevents multiple threads from entering a synchronized block
            {
                InterProcessCommunicationUtil.printDebug(2, "synchronized.getInstance() called");
                if(!listenerEstablished.get()) {
                    if (isEnableCommunication()) {
                        InterProcessCommunicationUtil.printDebug(2, "isEnableCommunication() called");
                        ipc = new InterProcessCommunication();
                        InterProcessCommunicationUtil.printDebug("Starting InterProcess Communication");
                        createIpcListener();
                    } else {
                        // Setting hasBeenShutDown here means that turning the startup flag on
                        // later cannot start the service in this process.
                        removeIpcListener();
                        messageTransport = null;
                        ipc = null;
                        connectionEstablished.set(false);
                        listenerEstablished.set(false);
                        hasBeenShutDown.set(true);
                    }
                }
            }
        }
    }

    private static void doesMessageTransportListenerExist() {
        // A transport left from an earlier attempt, whose callback never set listenerEstablished,
        // is shut down before a new one is requested.
        if(messageTransport != null && !listenerEstablished.get()) {
            InterProcessCommunicationUtil.printDebug("messageTransport already exists but listener wasn't established, shutting down existing connection and resetting flags");
            resetService(false);
        }
    }

    private static void createIpcListener() {
        doesMessageTransportListenerExist();
        // The callback registers the message handler and only then sets listenerEstablished, so
        // the flag means messages are being handled.
        messageTransport = MessageTransport.getInstance(JAVA_IPC_LISTENER, instance -> {
            instance.addListener(JAVA_IPC_LISTENER, (type, payload) -> {
                switch(type) {
                    case CONNECTION_ESTABLISHED:
                    case CONNECTION_REESTABLISHED:
                        connectionEstablished.set(true);
                        InterProcessCommunicationUtil.printDebug("connection established");
                        // Each connect or reconnect re-sends the current access token to the peer,
                        // if the user checks in sendAccessToken pass.
                        InterProcessCommunicationUtil.sendAccessToken();
                        break;
                    case CONNECTION_LOST:
                        connectionEstablished.set(false);
                        InterProcessCommunicationUtil.printDebug("connection lost");
                        break;
                    case ACCESS_TOKEN:
                        InterProcessCommunicationUtil.printDebug("access token received");
                        tokenReceived.set(true);
                        // The payload is trimmed before it is wrapped, and the stored CryptStore,
                        // not the raw text, is what gets posted as an event.
                        setLastTokenReceived(payload.trim());
                        InterProcessCommunicationUtil.receviedAccessToken(getLastTokenReceived());
                        break;
                    case PMS_CLOSING:
                        InterProcessCommunicationUtil.printDebug("PMS application is closing");
                        InterProcessCommunicationUtil.receviedPmsClosing();
                        break;
                    default:
                        additionalListenForTypes(type, payload);
                        break;
                }
            });
            listenerEstablished.set(true);
            InterProcessCommunicationUtil.printDebug("Listener has been created");
        });
        InterProcessCommunicationUtil.printDebug("MessageTransport has been created");
    }

    // Other message types are only logged
    private static void additionalListenForTypes(String type, String payload) {
        switch(type) {
            case CYCLE_SYMBOL:
                // All three cycle types log the same received message at debug level 2; unknown
                // types log the no-op message instead.
                InterProcessCommunicationUtil.printDebug(2, MessageFormat.format(MESSAGE_TYPE_RECEIVED, type));
                break;
            case CYCLE_ACCOUNT:
                InterProcessCommunicationUtil.printDebug(2, MessageFormat.format(MESSAGE_TYPE_RECEIVED, type));
                break;
            case CYCLE_TARGET:
                InterProcessCommunicationUtil.printDebug(2, MessageFormat.format(MESSAGE_TYPE_RECEIVED, type));
                break;
            default:
                InterProcessCommunicationUtil.printDebug(2, MessageFormat.format(MESSAGE_TYPE_NO_OP, type));
                break;
        }
    }

    /**
     * The instance accessors below read the shared static fields, so every instance returns the
     * same values.
     */
    public MessageTransport getMessageTransport() {
        return messageTransport;
    }

    public boolean isTokenReceived() {
        return tokenReceived.get();
    }

    public boolean isUsingPMSToken() {
        return isUsingPMSToken.get();
    }

    public void setIsUsingPMSToken(boolean handled) {
        isUsingPMSToken.set(handled);
    }

    public boolean isMessageTransportValid() {
        return messageTransport != null;
    }

    public boolean isConnectionEstablished() {
        return connectionEstablished.get();
    }

    public boolean isListenerEstablished() {
        return listenerEstablished.get();
    }

    /**
     * Sending requires all three: a registered listener, an existing transport and a connected
     * peer.
     */
    public boolean isValidIpc() {
        return isListenerEstablished() && (messageTransport != null) && isConnectionEstablished();
    }

    /**
     * Startup is refused in two cases: the startup property flag is off, or the service was
     * already shut down.
     */
    protected static boolean isEnableCommunication() {
        if(!isIpcFlagEnabled()) {
            InterProcessCommunicationUtil.printDebug("Requires startup.properties flag set true");
            return false;
        }
        if(hasBeenShutDown.get()) {
            InterProcessCommunicationUtil.printDebug("Was closed, do not re-start/open.");
            return false;
        }
        return true;
    }

    protected static boolean isIpcFlagEnabled() {
        return UserDataImpl.isIpcFlagEnabled();
    }

    // Removes the listener so that a restart does not register multiple listeners.
    public static void removeIpcListener() {
        if(messageTransport != null) {
            messageTransport.removeListener(JAVA_IPC_LISTENER);
            InterProcessCommunicationUtil.printDebug("Listener has been removed");
        }
    }

    /**
     * isClosing only chooses the log text; the flags and the transport are reset the same way in
     * both cases. The flags are cleared before the transport is shut down.
     */
    private static void resetService(boolean isClosing) {
        String msg = isClosing ? "listener and message transport have been closed, continue shutdown process" : "service has been reset";
        connectionEstablished.set(false);
        listenerEstablished.set(false);
        if(messageTransport != null) {
            removeIpcListener();
            messageTransport.shutdownConnection();
        }
        messageTransport = null;
        InterProcessCommunicationUtil.printDebug(msg);
    }

    public static void closeService() {
        // Setting hasBeenShutDown first means a concurrent getInstance that finds the listener
        // gone falls into the disabled branch instead of starting a new listener.
        hasBeenShutDown.set(true);
        resetService(true);
        ipc = null;
        InterProcessCommunicationUtil.printDebug("connection shutdown");
    }

    /**
     * Null until the first access-token message arrives.
     */
    public static CryptStore getLastTokenReceived() {
        return lastAccessTokenReceived;
    }

    private static void setLastTokenReceived(String token) {
        synchronized (lastAccessTokenLock) {
            if(lastAccessTokenReceived != null) { // overwriting old access token so try to clear it before creating new one
                lastAccessTokenReceived.destroy();
            }
            lastAccessTokenReceived = new CryptStore(token);
        }
    }
}
