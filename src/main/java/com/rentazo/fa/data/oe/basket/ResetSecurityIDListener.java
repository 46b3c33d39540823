package com.rentazo.fa.data.oe.basket;

/**
 * Told when a basket entry has finished resetting its security ID and ID source.
 */
public interface ResetSecurityIDListener {
    void resetComplete();
}
