package com.rentazo.fa.data.tm.collections;

import com.google.common.collect.ForwardingList;

/**
 * A list that provides methods to remove a range of elements and to check index bounds.
 *
 * @param <E> the Element type
 */

public abstract class IndexList<E> extends ForwardingList<E> {

    /**
     * Clears a range of elements from the list.
     *
     * @param startIndex The index of the first element to remove.
     * @param endIndex   The index of the element AFTER the last element to remove.
     */
    public void clearRange(int startIndex, int endIndex) {
        // Each removal shifts the following elements down, so always remove at startIndex.
        for (int i = startIndex; i < endIndex; i++) {
            this.remove(startIndex);
        }
    }

    /**
     * Returns true if index is within the bounds of the list, false otherwise.
     *
     * @param index - index to check.
     */
    public boolean isInBoundsClosed(int index) {
        // Valid positions for get or set run from 0 to size - 1.
        if ((index < 0) || (index >= size())) {
            return false;
        }
        return true;
    }

    /**
     * Returns true if index is within the bounds of the list or equal to its size, false otherwise.
     */
    public boolean isInBoundsOpen(int index) {
        // Insertion or end-exclusive positions run from 0 to size, e.g. size 3 allows 3.
        if ((index < 0) || (index > size())) {
            return false;
        }
        return true;
    }

    /**
     * Checks a half-open range of the kind clearRange takes: lower must be an existing index,
     * upper may equal size. lower <= upper is not checked.
     */
    public boolean isInBoundsRange(int lower, int upper) {
        return (isInBoundsClosed(lower) && isInBoundsOpen(upper));
    }

}
