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

    /*
     * The instrument tests are declared here as well, so that a subclass that also takes a
     * symbol's or a calculator's defaults for them (ForwardingSymbolData, CalculatorProvider)
     * answers them from the order.
     */

    @Override
    public boolean isOption() {
        return OrderMessage.super.isOption();
    }

    @Override
    public boolean isFuture() {
        return OrderMessage.super.isFuture();
    }

    @Override
    public boolean isFutureOption() {
        return OrderMessage.super.isFutureOption();
    }

    @Override
    public boolean isFutureOptionSpread() {
        return OrderMessage.super.isFutureOptionSpread();
    }

    @Override
    public boolean isFutureSpread() {
        return OrderMessage.super.isFutureSpread();
    }
}
