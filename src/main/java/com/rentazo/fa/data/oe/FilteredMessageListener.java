package com.rentazo.fa.data.oe;

/**
 * Told of each message that passed its filter.
 */
public interface FilteredMessageListener {

    void filteredMessage(OEMessage message);
}
