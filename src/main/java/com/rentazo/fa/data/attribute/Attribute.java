package com.rentazo.fa.data.attribute;

/**
 * One value of an order or action, keyed by its order field id.
 */
public interface Attribute {

    /** @return the order field id this value belongs to */
    int getID();

    /** @return the value, boxed */
    Object getValue();

    /** @param value the new value, of the attribute's own type */
    void setValue(Object value);
}
