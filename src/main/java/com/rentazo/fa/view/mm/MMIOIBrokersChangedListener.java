package com.rentazo.fa.view.mm;

/**
 * Told when the set of IOI brokers shown in the market maker view changes.
 */
public interface MMIOIBrokersChangedListener {

    void brokersChanged();
}
