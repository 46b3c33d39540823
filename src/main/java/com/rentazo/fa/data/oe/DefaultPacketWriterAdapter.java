/*
 * Packet writer that sends payloads with no header: both createHeader overloads return null, and
 * createPacket then copies the payload alone into a new array.
 */
package com.rentazo.fa.data.oe;

/**
 * Default adapter that writes no header.
 */
class DefaultPacketWriterAdapter implements PacketWriterAdapter
{
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    protected int connectId;

    @Override
    public byte[] createHeader(int group, int messageId, int messageLength, OEMessage oeMessage)
    {
        return null;
    }

    @Override
    public byte[] createHeader(int group, int messageId, int messageLength, OEMessage oeMessage, int requestId)
    {
        // The request ID is dropped, so this adapter produces the same null header either way.
        return createHeader(group, messageId, messageLength, oeMessage);
    }

    @Override
    public byte[] createPacket(byte[] header, byte[] payload)
    {
        // A null header counts as length 0, so a 10-byte payload yields a 10-byte copy; payload
        // itself must not be null.
        int headerLength = (header == null) ? 0 : header.length;
        int packetLength = payload.length + headerLength;

        byte[] packet = new byte[packetLength];

        if (header != null)
        {
            System.arraycopy(header, 0, packet, 0, headerLength);
        }
        System.arraycopy(payload, 0, packet, headerLength, payload.length);

        return packet;
    }

    @Override
    public void setConnectId(int connectId)
    {
        this.connectId = connectId;
    }

    @Override
    public String toString(byte[] headerBytes, int level)
    {
        return EMPTY_STRING;
    }
}
