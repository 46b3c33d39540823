package com.rentazo.common.data.traderstatus;

/**
 * Gets each entry a stream delivers, decoded.
 */
public interface StreamEntryListener<T> {

    void handleStreamResponseEntry(T entry);
}
