package com.rentazo.updater.lightweight;

import java.util.Arrays;

/**
 * A complete response as NServerConnection hands it to its handlers: the server's error code, the
 * request it answers and the reassembled payload. The handlers of the update service read only
 * these; the service, version, message and timing fields of the response are taken but not kept.
 */
public class PacketInfo
{
    private final int errorCode;
    private final byte[] tickPacket;
    private final int requestID;

    public PacketInfo(int errorCode, byte[] data, int offset, int length, int requestID, int serviceID, int tickVersion,
                      short message, boolean newInfo, int tickTime, boolean compressed, int originalSize)
    {
        this.errorCode = errorCode;
        this.tickPacket = (offset == 0 && length == data.length) ? data : Arrays.copyOfRange(data, offset, offset + length);
        this.requestID = requestID;
    }

    public int getErrorCode()
    {
        return errorCode;
    }

    public byte[] getTickPacket()
    {
        return tickPacket;
    }

    public int getRequestID()
    {
        return requestID;
    }
}
