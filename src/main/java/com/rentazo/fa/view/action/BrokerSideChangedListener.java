package com.rentazo.fa.view.action;

/**
 * Single-method callback; implementers receive a no-argument sideChanged() notification.
 */
public interface BrokerSideChangedListener {
    void sideChanged();
}
