package com.rentazo.fa.data.oe;

/**
 * Told when the list of reference ids the user picks from has changed.
 */
public interface RefIDUpdateListener {

    void refIDsUpdated();
}
