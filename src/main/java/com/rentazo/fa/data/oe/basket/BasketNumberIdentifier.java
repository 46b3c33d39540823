package com.rentazo.fa.data.oe.basket;

/**
 * Marks the attributes that have a numeric value, so entries can add them up.
 */
public interface BasketNumberIdentifier {
    double getDoubleValue();
}
