/*
 * Builds 4.0 headers into one fixed 16-byte array and reads them back for logs, using the same
 * offsets in both directions. Every header takes the connection id the adapter holds when the
 * header is built. Without a request id the request slot holds 0.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.util.ByteSwap;

/**
 * Writes the fixed 4.0 header, low byte first: the group (2 bytes), the message (2), the request
 * id (4), the connection id (4) and the length of the message that follows (4).
 */
public class POE40PacketWriterAdapter extends DefaultPacketWriterAdapter
{
    /**
     * 2 + 2 + 4 + 4 + 4 bytes, the offsets 0, 2, 4, 8 and 12 used below.
     */
    public static final int HEADER_LENGTH = 16;

    @Override
    public byte[] createHeader(int group, int messageId, int messageLength, OEMessage oeMessage)
    {
        return createHeader(group, messageId, messageLength, oeMessage, 0);
    }

    @Override
    public byte[] createHeader(int group, int messageId, int messageLength, OEMessage oeMessage, int requestId)
    {
        byte[] header = new byte[HEADER_LENGTH];
        // The cast keeps only the low 16 bits, so a group or message id above 65535 would wrap.
        ByteSwap.SHORT2BA((short) group, header, 0);
        ByteSwap.SHORT2BA((short) messageId, header, 2);
        ByteSwap.INT2BA(requestId, header, 4);
        ByteSwap.INT2BA(connectId, header, 8);
        // Only the payload is counted here, not these 16 header bytes.
        ByteSwap.INT2BA(messageLength, header, 12);
        return header;
    }

    @Override
    public String toString(byte[] headerBytes, int level)
    {
        // A short or null array goes to the superclass form instead of being read past its end.
        if (headerBytes == null || headerBytes.length < HEADER_LENGTH)
        {
            return super.toString(headerBytes, level);
        }
        StringBuilder buffer = new StringBuilder("POE40 group=").append(ByteSwap.BA2SHORT(headerBytes, 0));
        buffer.append(" message=").append(ByteSwap.BA2SHORT(headerBytes, 2));
        // Level 0 shows just group, message and length.
        if (level > 0)
        {
            buffer.append(" request=").append(ByteSwap.BA2INT(headerBytes, 4));
            buffer.append(" connect=").append(ByteSwap.BA2INT(headerBytes, 8));
        }
        buffer.append(" length=").append(ByteSwap.BA2INT(headerBytes, 12));
        return buffer.toString();
    }
}
