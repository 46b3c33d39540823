package com.rentazo.connection;

import com.rentazo.util.ByteSwap;

import java.util.HashMap;
import java.util.Map;

/**
 * A packet of an order server that speaks POE 4.1 (server type 16): a header of tags, then the
 * payload. The body of such a packet is laid out low byte first as the number of tags, then for
 * each tag its 2-byte ID, its 2-byte size and its data, then the payload up to the end.
 */
public class POE41Packet {

    private final Map<Integer, POE41Tag> tags = new HashMap<Integer, POE41Tag>();
    private final byte[] payload;

    /**
     * Reads the tags and the payload out of a packet body. A body cut short inside a tag ends
     * the header there, and what follows is the payload.
     */
    public POE41Packet(byte[] body) {
        int index = 0;
        int numTags = body.length >= 2 ? ByteSwap.BA2SHORT(body, 0) & 0xFFFF : 0;
        index += 2;
        for (int i = 0; i < numTags && index + 4 <= body.length; i++) {
            int tagID = ByteSwap.BA2SHORT(body, index) & 0xFFFF;
            int tagSize = ByteSwap.BA2SHORT(body, index + 2) & 0xFFFF;
            if (index + 4 + tagSize > body.length) {
                break;
            }
            index += 4;
            byte[] data = new byte[tagSize];
            System.arraycopy(body, index, data, 0, tagSize);
            index += tagSize;
            tags.put(tagID, new POE41Tag(data));
        }
        index = Math.min(index, body.length);
        payload = new byte[body.length - index];
        System.arraycopy(body, index, payload, 0, payload.length);
    }

    /** The tag with that ID, or null when the header has none. */
    public POE41Tag getTag(int tagID) {
        return tags.get(tagID);
    }

    public byte[] getPayload() {
        return payload;
    }

    public int getPayloadSize() {
        return payload.length;
    }
}
