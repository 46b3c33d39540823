package com.rentazo.fa.data.oe.basket;

/**
 * Checks the text imported into a basket column.
 */
public interface OEBADValidator {
    boolean isValid(String value);
}
