package com.rentazo.connection;

import com.rentazo.fa.data.MDSecureSocketData;

/**
 * One outgoing frame, as the updater's lightweight connection defines it, plus what the main
 * program's connections attach to it: the key that encrypts it while a login is being secured,
 * or the pending request of a packet held until the login is done.
 */
public class ServerWritePacket extends com.rentazo.updater.lightweight.ServerWritePacket {

    private final MDSecureSocketData secureSocketData;
    private final PendingRequest pendingRequest;

    /**
     * @param secureSocketData encrypts the frame when not null
     */
    public ServerWritePacket(short group, short message, int requestID, byte[] data, boolean doFlush,
                             MDSecureSocketData secureSocketData) {
        super(group, message, requestID, data, doFlush);
        this.secureSocketData = secureSocketData;
        this.pendingRequest = null;
    }

    /**
     * A packet held until the login is done, with the pending request it was sent under.
     */
    public ServerWritePacket(short group, short message, int requestID, byte[] data, PendingRequest pendingRequest,
                             boolean doFlush) {
        super(group, message, requestID, data, doFlush);
        this.secureSocketData = null;
        this.pendingRequest = pendingRequest;
    }

    public MDSecureSocketData getSecureSocketData() {
        return secureSocketData;
    }

    public PendingRequest getPendingRequest() {
        return pendingRequest;
    }
}
