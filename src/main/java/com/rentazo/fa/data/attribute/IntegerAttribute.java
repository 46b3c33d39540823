/*
 * Keeps an int order value boxed and sends it through the same long field type LongAttribute uses.
 */
package com.rentazo.fa.data.attribute;

import com.rentazo.fa.data.oe.OEFieldLong;

/**
 * An int value, sent as a 4 byte integer field.
 */
public class IntegerAttribute extends AbstractAttribute {

    public IntegerAttribute() {
        // Starts with id 0 and value 0.
        super(0, Integer.valueOf(0));
    }

    public IntegerAttribute(int id, int value) {
        super(id, Integer.valueOf(value));
    }

    public IntegerAttribute(int id, int value, boolean mutable) {
        super(id, Integer.valueOf(value), mutable);
    }

    public int getInteger() {
        // A Long set through setValue keeps only its low 32 bits, so 4294967297 reads as 1; null
        // reads as 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public void setInteger(int value) {
        this.value = Integer.valueOf(value);
    }

    @Override
    public BasicAttributeType getBasicAttributeType() {
        return BasicAttributeType.INTEGER;
    }

    @Override
    public byte[] getBytes() {
        return new OEFieldLong(id, getInteger()).getData();
    }
}
