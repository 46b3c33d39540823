package com.rentazo.fa.data.oe.target.notify;

/**
 * One notification shown in a notify view, whose columns are read by field id.
 */
public interface NotifyMessage {

    /** @return the value of the field, as shown in its column */
    Object getValue(int id);
}
