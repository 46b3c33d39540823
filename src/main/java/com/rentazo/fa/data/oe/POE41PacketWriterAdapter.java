/*
 * createHeader first collects the tags into a byte stream through writeTags, then puts the total
 * length and the tag count in front of them. The length and count can only be written once the
 * tags are known, because the tags in a header vary. Subclasses add tags by overriding writeTags,
 * which must return exactly how many tags it wrote, since that number becomes the count field.
 * toString walks the same layout back for logging.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.util.ByteSwap;

import java.io.ByteArrayOutputStream;

/**
 * Writes a 4.1 header: the length of what follows it (4 bytes, low byte first), then a block of
 * tags laid out as the server's 4.1 packets are (com.rentazo.connection.POE41Packet): the number of
 * tags (2), then for each its ID (2), its size (2) and its data, low byte first. The tags are the
 * service the message goes to (2106, the group), the message (2101), the request id (2003) when
 * there is one, and the connection id (2105).
 */
public class POE41PacketWriterAdapter extends DefaultPacketWriterAdapter
{
    /**
     * These ids go into each tag's 2-byte ID slot.
     */
    public static final int TAG_SERVICE_ID = 2106;
    public static final int TAG_MESSAGE_TYPE = 2101;
    public static final int TAG_REQUEST_ID = 2003;
    public static final int TAG_CONNECT_ID = 2105;

    @Override
    public byte[] createHeader(int group, int messageId, int messageLength, OEMessage oeMessage)
    {
        // A request id of 0 means no request tag is written.
        return createHeader(group, messageId, messageLength, oeMessage, 0);
    }

    @Override
    public byte[] createHeader(int group, int messageId, int messageLength, OEMessage oeMessage, int requestId)
    {
        ByteArrayOutputStream tags = new ByteArrayOutputStream();
        int numTags = writeTags(tags, group, messageId, oeMessage, requestId);

        byte[] tagBytes = tags.toByteArray();
        // The 4-byte length plus the 2-byte count plus the tags. With a request id, the tags take
        // 6 + 6 + 8 + 8 = 28 bytes, giving a 34-byte header.
        byte[] header = new byte[4 + 2 + tagBytes.length];
        // The length covers the count, the tags and the message, but not itself. For a 100-byte
        // message with the 28 tag bytes above, it is 2 + 28 + 100 = 130.
        ByteSwap.INT2BA(2 + tagBytes.length + messageLength, header, 0);
        ByteSwap.SHORT2BA((short) numTags, header, 4);
        System.arraycopy(tagBytes, 0, header, 6, tagBytes.length);
        return header;
    }

    /**
     * @return the number of tags written
     */
    protected int writeTags(ByteArrayOutputStream tags, int group, int messageId, OEMessage oeMessage, int requestId)
    {
        int numTags = 0;
        writeShortTag(tags, TAG_SERVICE_ID, group);
        numTags++;
        writeShortTag(tags, TAG_MESSAGE_TYPE, messageId);
        numTags++;
        // Leaving the tag out when there is no request drops the count from 4 to 3.
        if (requestId != 0)
        {
            writeIntTag(tags, TAG_REQUEST_ID, requestId);
            numTags++;
        }
        writeIntTag(tags, TAG_CONNECT_ID, connectId);
        numTags++;
        return numTags;
    }

    protected static void writeShortTag(ByteArrayOutputStream out, int tagID, int value)
    {
        byte[] tag = new byte[6];
        ByteSwap.SHORT2BA((short) tagID, tag, 0);
        // A short tag is 6 bytes: ID, size 2 and value. Values above 65535 keep only their low 16
        // bits.
        ByteSwap.SHORT2BA((short) 2, tag, 2);
        ByteSwap.SHORT2BA((short) value, tag, 4);
        out.write(tag, 0, tag.length);
    }

    protected static void writeIntTag(ByteArrayOutputStream out, int tagID, int value)
    {
        byte[] tag = new byte[8];
        ByteSwap.SHORT2BA((short) tagID, tag, 0);
        // An int tag is 8 bytes: ID, size 4 and value.
        ByteSwap.SHORT2BA((short) 4, tag, 2);
        ByteSwap.INT2BA(value, tag, 4);
        out.write(tag, 0, tag.length);
    }

    @Override
    public String toString(byte[] headerBytes, int level)
    {
        // At least the length and the count must be present.
        if (headerBytes == null || headerBytes.length < 6)
        {
            return super.toString(headerBytes, level);
        }
        // The first five letters of the runtime class name give "POE41", or "POE53" for the 5.3
        // subclass.
        StringBuilder buffer = new StringBuilder(getClass().getSimpleName().substring(0, 5));
        buffer.append(" length=").append(ByteSwap.BA2INT(headerBytes, 0));
        // Masking reads the count as unsigned, so a count above 32767 does not turn negative and
        // skip the loop.
        int numTags = ByteSwap.BA2SHORT(headerBytes, 4) & 0xFFFF;
        int index = 6;
        // The loop stops when fewer than 4 bytes remain for a tag's ID and size.
        for (int i = 0; i < numTags && index + 4 <= headerBytes.length; i++)
        {
            int tagID = ByteSwap.BA2SHORT(headerBytes, index) & 0xFFFF;
            int size = ByteSwap.BA2SHORT(headerBytes, index + 2) & 0xFFFF;
            index += 4;
            // A tag whose data would run past the array ends the output instead of throwing.
            if (index + size > headerBytes.length)
            {
                break;
            }
            // At level 0 only the service and message tags are shown.
            if (level > 0 || tagID == TAG_SERVICE_ID || tagID == TAG_MESSAGE_TYPE)
            {
                int value = size >= 4 ? ByteSwap.BA2INT(headerBytes, index)
                        : size >= 2 ? ByteSwap.BA2SHORT(headerBytes, index) : headerBytes[index];
                buffer.append(' ').append(tagID).append('=').append(value);
            }
            index += size;
        }
        return buffer.toString();
    }
}
