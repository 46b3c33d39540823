package com.rentazo.fa.view.mm;

/**
 * Marks the market maker colour classes (theme colours, colour options and their panels) as one
 * family; each declares the keys and strings it uses itself.
 */
public interface MMConstants {
}
