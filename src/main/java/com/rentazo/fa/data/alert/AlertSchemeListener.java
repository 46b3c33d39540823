package com.rentazo.fa.data.alert;

/**
 * Told when the alert schemes change.
 */
public interface AlertSchemeListener
{
    void schemeAdded(AlertScheme scheme);

    void schemeModified(AlertScheme scheme);

    void schemeRemoved(AlertScheme scheme);

    void schemesCleared();
}
