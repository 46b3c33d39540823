package com.rentazo.fa.data.oe;

import java.io.ByteArrayOutputStream;

/**
 * Writes a 5.3 header: the 4.1 header with one more tag, the type of the order message itself
 * (2108). The two differ when a message is sent under another message id, such as the last phase
 * of an integrated login, which goes out as a logon (8).
 */
public class POE53PacketWriterAdapter extends POE41PacketWriterAdapter
{
    public static final int TAG_ORDER_MESSAGE_TYPE = 2108;

    @Override
    protected int writeTags(ByteArrayOutputStream tags, int group, int messageId, OEMessage oeMessage, int requestId)
    {
        int numTags = super.writeTags(tags, group, messageId, oeMessage, requestId);
        if (oeMessage != null)
        {
            writeIntTag(tags, TAG_ORDER_MESSAGE_TYPE, oeMessage.getID());
            numTags++;
        }
        return numTags;
    }
}
