/*
 * Passes every OrderMessage operation to the message that delegate() returns, so a subclass
 * supplies only that message and overrides what it wants to change. delegate() is called on every
 * forwarded method, so each call reaches whatever message it returns at that moment. The mutators
 * and copyShallow hand back the delegate's return value unchanged rather than this wrapper, so
 * chained calls continue on that returned object.
 */
package com.rentazo.fa.data.oe.message;

import com.rentazo.fa.data.oe.AbstractOrderMessage;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OrderMessage;

public abstract class ForwardingOrderMessage extends AbstractOrderMessage {

    protected ForwardingOrderMessage() {
    }

    /**
     * Supplies the message that every forwarded call goes to; a null return makes each forwarded
     * method throw NullPointerException.
     */
    public abstract OrderMessage delegate();

    @Override
    public int getID() {
        return delegate().getID();
    }

    @Override
    public OEField getType() {
        return delegate().getType();
    }

    @Override
    public Iterable<OEField> getAllFields() {
        return delegate().getAllFields();
    }

    @Override
    public Iterable<OEField> getOEFields(Integer fieldId) {
        return delegate().getOEFields(fieldId);
    }

    @Override
    public OEField getOEField(Integer fieldId) {
        return delegate().getOEField(fieldId);
    }

    @Override
    public OrderMessage setString(int fieldId, String value) {
        return delegate().setString(fieldId, value);
    }

    @Override
    public OrderMessage append(OrderMessage message) {
        return delegate().append(message);
    }

    @Override
    public OrderMessage merge(OrderMessage message) {
        return delegate().merge(message);
    }

    @Override
    public OrderMessage addOEField(OEField oeField) {
        return delegate().addOEField(oeField);
    }

    @Override
    public OrderMessage addOEFields(Iterable<? extends OEField> fields) {
        return delegate().addOEFields(fields);
    }

    @Override
    public OrderMessage replaceOEField(OEField oeField) {
        return delegate().replaceOEField(oeField);
    }

    @Override
    public OrderMessage replaceOEFields(Iterable<? extends OEField> fields) {
        return delegate().replaceOEFields(fields);
    }

    @Override
    public OrderMessage deleteOEField(int fieldId) {
        return delegate().deleteOEField(fieldId);
    }

    @Override
    public OrderMessage deleteOEFields(int fieldId) {
        return delegate().deleteOEFields(fieldId);
    }

    @Override
    public OrderMessage copyShallow() {
        return delegate().copyShallow();
    }

    @Override
    public boolean equals(Object object) {
        // A wrapper is equal to itself and otherwise to whatever the delegate's own equals
        // accepts, such as the bare delegate message. hashCode also comes from the delegate, so
        // the two stay consistent.
        return object == this || delegate().equals(object);
    }

    @Override
    public int hashCode() {
        return delegate().hashCode();
    }
}
