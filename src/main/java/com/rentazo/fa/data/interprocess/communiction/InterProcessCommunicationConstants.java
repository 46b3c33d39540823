/*
 * Shared names, message texts and message type strings for the IPC classes. The listener switches
 * on the type strings verbatim, so they must match exactly what the peer application sends and
 * expects.
 */
package com.rentazo.fa.data.interprocess.communiction;

public final class InterProcessCommunicationConstants {

    private InterProcessCommunicationConstants() {
        throw new IllegalStateException("Utility class");
    }

    // debug level read from the ipcDebug system property, default = 0
    // set with no spaces, example jvm param: -DipcDebug=2
    public static final String IPC_DEBUG = "ipcDebug";
    /**
     * Read once when the class loads; a missing or non-numeric property gives 0, which hides every
     * level-2 debug line.
     */
    public static final int IPC_DEBUG_LEVEL = Integer.getInteger(IPC_DEBUG, 0);
    /**
     * Debug level at which token-related lines are printed; those lines never include the token
     * itself.
     */
    public static final int IPC_DEBUG_PRINT = 2;
    public static final String SEARCHING_FOR = "Searching for InterProcess Communication (IPC)...";
    public static final String FOUND_AND_CONNECTED = "Found and connected to InterProcess Communication (IPC), using access token received.";
    /**
     * These are MessageFormat patterns, where {0} is replaced with the message type.
     */
    public static final String MESSAGE_TYPE_RECEIVED = "Message of type {0} received ";
    public static final String MESSAGE_TYPE_NO_OP = "Message of type {0} received, no-op";
    public static final String NO_IPC = "No InterProcess Communication (IPC) found, continuing without it.";
    public static final int IPC_TIMEOUT = 8000;

    public static final String JAVA_IPC_LISTENER = "java IPC Listener";
    public static final String CONNECTION_ESTABLISHED = "connection-established";
    public static final String CONNECTION_LOST = "connection-lost";
    public static final String CONNECTION_REESTABLISHED = "connection-reestablished";
    public static final String ACCESS_TOKEN = "access-token";
    public static final String EMS_CLOSING = "ems-closing";
    public static final String PMS_CLOSING = "pms-closing";
    public static final String EXPIRED_TOKEN = "expired-token";
    public static final String CYCLE_SYMBOL = "cycle-symbol";
    public static final String CYCLE_ACCOUNT = "cycle-account";
    public static final String CYCLE_TARGET = "cycle-target";

}
