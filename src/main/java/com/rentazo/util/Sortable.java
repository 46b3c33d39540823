package com.rentazo.util;

/**
 * An item the shuttle sort in {@link Util} can order.
 */
public interface Sortable {

    /**
     * @return whether this item comes before the other; false for the item itself
     */
    boolean isLessThan(Sortable other);
}
