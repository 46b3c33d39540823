/*
 * Keeps a long order value boxed and turns it into an order message long field for sending.
 */
package com.rentazo.fa.data.attribute;

import com.rentazo.fa.data.oe.OEFieldLong;

/**
 * A long value, sent as an 8 byte integer field.
 */
public class LongAttribute extends AbstractAttribute {

    public LongAttribute(int id, long value) {
        super(id, Long.valueOf(value));
    }

    public LongAttribute(int id, long value, boolean mutable) {
        super(id, Long.valueOf(value), mutable);
    }

    public long getLong() {
        // Any Number converts, so a Double 2.9 set through setValue reads as 2, the fraction
        // dropped; null reads as 0.
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public void setLong(long value) {
        this.value = Long.valueOf(value);
    }

    @Override
    public BasicAttributeType getBasicAttributeType() {
        return BasicAttributeType.LONG;
    }

    @Override
    public byte[] getBytes() {
        return new OEFieldLong(id, getLong()).getData();
    }
}
