package com.rentazo.fa.data.syntheticSymbol.multileg;

/**
 * Told when the multi-leg spread strategies the user can trade were read again.
 */
public interface MLSStrategyCacheListener
{
    void cacheUpdated();
}
