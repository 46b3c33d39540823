/*
 * Keeps a boolean order value boxed and turns it into an order message boolean field for sending.
 */
package com.rentazo.fa.data.attribute;

import com.rentazo.fa.data.oe.OEFieldBoolean;

/**
 * A boolean value, sent as a boolean field.
 */
public class BooleanAttribute extends AbstractAttribute {

    public BooleanAttribute(int id, boolean value) {
        super(id, Boolean.valueOf(value));
    }

    public BooleanAttribute(int id, boolean value, boolean mutable) {
        super(id, Boolean.valueOf(value), mutable);
    }

    public boolean getBoolean() {
        // Compares with TRUE, so a null or non-Boolean value set through setValue reads as false
        // instead of failing.
        return Boolean.TRUE.equals(value);
    }

    public void setBoolean(boolean value) {
        this.value = Boolean.valueOf(value);
    }

    @Override
    public BasicAttributeType getBasicAttributeType() {
        return BasicAttributeType.BOOLEAN;
    }

    @Override
    public byte[] getBytes() {
        // Builds the field anew from the id and current value on each call.
        return new OEFieldBoolean(id, getBoolean()).getData();
    }
}
