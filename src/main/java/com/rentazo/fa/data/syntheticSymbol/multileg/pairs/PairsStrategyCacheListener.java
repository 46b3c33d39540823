package com.rentazo.fa.data.syntheticSymbol.multileg.pairs;

/**
 * Told when the pairs strategies the user can trade were read again.
 */
public interface PairsStrategyCacheListener
{
    /** The destinations and strategies changed. */
    void cacheUpdated();

    /**
     * The strategies described in FIX XML have been read as well; listeners that offer them
     * rebuild their choices now. By default nothing more is done.
     */
    default void cacheUpdatedXMLLoadComplete()
    {
    }
}
