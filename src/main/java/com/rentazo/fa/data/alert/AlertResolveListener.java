package com.rentazo.fa.data.alert;

/**
 * Told when the symbol of an alert has been resolved.
 */
public interface AlertResolveListener
{
    void fireResolved(Alert alert);
}
