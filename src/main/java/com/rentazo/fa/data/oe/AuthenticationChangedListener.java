package com.rentazo.fa.data.oe;

/**
 * Told when the order server login state changes.
 */
public interface AuthenticationChangedListener {

    void authenticationChanged();
}
