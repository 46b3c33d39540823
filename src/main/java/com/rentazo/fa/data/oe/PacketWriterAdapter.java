package com.rentazo.fa.data.oe;

/**
 * Frames the bytes of an outgoing order message for the order server. OEServerConnectionImpl
 * picks one implementation for the header version the server speaks (4.0, 4.1 or 5.3) and writes
 * every packet through it.
 */
public interface PacketWriterAdapter
{
    /**
     * @param group         the connection group the message goes to
     * @param messageId     the message as the server routes it
     * @param messageLength the length of the (encrypted) message bytes that follow the header
     * @param oeMessage     the message being sent
     * @return the header, or null when the packet has none
     */
    byte[] createHeader(int group, int messageId, int messageLength, OEMessage oeMessage);

    /**
     * The header of a message sent as part of a request; the server answers with the same id.
     */
    byte[] createHeader(int group, int messageId, int messageLength, OEMessage oeMessage, int requestId);

    /**
     * @return the header followed by the payload
     */
    byte[] createPacket(byte[] header, byte[] payload);

    /**
     * The connection id the server gave this session; it goes into every header.
     */
    void setConnectId(int connectId);

    /**
     * @return a readable form of a header this adapter wrote, for logging
     */
    String toString(byte[] headerBytes, int level);
}
