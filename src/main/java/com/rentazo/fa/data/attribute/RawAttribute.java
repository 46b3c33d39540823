package com.rentazo.fa.data.attribute;

/**
 * Field data kept as it came, such as a date, a time or compressed data; sent unchanged.
 */
public class RawAttribute extends AbstractAttribute {

    public RawAttribute(int id, byte[] value) {
        super(id, value);
    }

    public RawAttribute(int id, byte[] value, boolean mutable) {
        super(id, value, mutable);
    }

    @Override
    public BasicAttributeType getBasicAttributeType() {
        return BasicAttributeType.RAW;
    }

    @Override
    public byte[] getBytes() {
        return value instanceof byte[] ? (byte[]) value : new byte[0];
    }
}
