package com.rentazo.fa.data.oe;

/**
 * One message read out of a block of messages, with the offset where the next one starts.
 */
public class OEMessagePart {

    private OEMessage message;
    private int offset;

    public OEMessagePart() {
    }

    public OEMessagePart(OEMessage message, int offset) {
        this.message = message;
        this.offset = offset;
    }

    /** @return the message read, or null when the block held no complete message there */
    public OEMessage getMessage() {
        return message;
    }

    /** @return the offset just past the message read */
    public int getOffset() {
        return offset;
    }
}
