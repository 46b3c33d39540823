package com.rentazo.connection;

/**
 * One tick or reply as a connection hands it to a PacketReader. The packet array is shared, not
 * copied: the reader starts at getIndex() and reads getLength() bytes of it.
 */
public class PacketInfo {

    private final int errorCode;
    private final byte[] tickPacket;
    private final int index;
    private final int length;
    private final int requestID;
    private final int serviceID;
    private final int numberFields;
    private final int message;
    private final boolean newInfo;
    private final int tickTime;
    private final boolean complete;

    /**
     * @param message the tick type of a tick, or the request's message for a reply
     * @param isComplete whether this is the last piece of a reply
     * @param type the message type of a POE 4.1 packet (the readers do not ask)
     */
    public PacketInfo(int errorCode, byte[] tickPacket, int index, int length, int requestID, int serviceID,
                      int numberFields, int message, boolean newInfo, int tickTime, boolean isComplete, int type) {
        this.errorCode = errorCode;
        this.tickPacket = tickPacket;
        this.index = index;
        this.length = length;
        this.requestID = requestID;
        this.serviceID = serviceID;
        this.numberFields = numberFields;
        this.message = message;
        this.newInfo = newInfo;
        this.tickTime = tickTime;
        this.complete = isComplete;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public byte[] getTickPacket() {
        return tickPacket;
    }

    public int getIndex() {
        return index;
    }

    public int getLength() {
        return length;
    }

    public int getRequestID() {
        return requestID;
    }

    public int getServiceID() {
        return serviceID;
    }

    public int getNumberFields() {
        return numberFields;
    }

    public int getMessage() {
        return message;
    }

    public boolean isNewInfo() {
        return newInfo;
    }

    public int getTickTime() {
        return tickTime;
    }

    /** Whether this is the last piece of a reply; the order reader holds the pieces until then. */
    public boolean isComplete() {
        return complete;
    }
}
