/*
 * Keeps a double order value boxed and turns it into an order message double field for sending.
 */
package com.rentazo.fa.data.attribute;

import com.rentazo.fa.data.oe.OEFieldDouble;

/**
 * A double value, sent as a double field.
 */
public class DoubleAttribute extends AbstractAttribute {

    public DoubleAttribute(int id, double value) {
        super(id, Double.valueOf(value));
    }

    public DoubleAttribute(int id, double value, boolean mutable) {
        super(id, Double.valueOf(value), mutable);
    }

    public double getDouble() {
        // Any Number set through setValue converts, so an Integer 3 reads as 3.0; null or a
        // non-number reads as 0.0.
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
    }

    public void setDouble(double value) {
        this.value = Double.valueOf(value);
    }

    @Override
    public BasicAttributeType getBasicAttributeType() {
        return BasicAttributeType.DOUBLE;
    }

    @Override
    public byte[] getBytes() {
        // A value that isn't a number sends 0.0.
        return new OEFieldDouble(id, getDouble()).getData();
    }
}
