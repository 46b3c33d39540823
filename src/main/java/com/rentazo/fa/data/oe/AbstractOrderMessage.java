package com.rentazo.fa.data.oe;

import com.google.common.collect.Iterables;

import java.util.Objects;

/**
 * Base of the order messages that are built on the {@link OrderMessage} field access alone. Two
 * such messages are equal when they have equal type fields and equal fields in the same order.
 */
public abstract class AbstractOrderMessage implements OrderMessage {

    protected AbstractOrderMessage() {
    }

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof OrderMessage)) {
            return false;
        }
        final OrderMessage other = (OrderMessage) object;
        return Objects.equals(getType(), other.getType())
                && Iterables.elementsEqual(getAllFields(), other.getAllFields());
    }

    @Override
    public int hashCode() {
        int result = Objects.hashCode(getType());
        for (OEField field : getAllFields()) {
            result = 31 * result + field.hashCode();
        }
        return result;
    }

    @Override
    public String toString() {
        return toString(1);
    }
}
