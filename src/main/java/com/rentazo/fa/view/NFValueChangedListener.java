package com.rentazo.fa.view;

/**
 * Told when the value of a NumberField changes.
 */
public interface NFValueChangedListener
{
    void valueChanged();
}
