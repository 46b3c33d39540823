package com.rentazo.fa.data.tm;

/**
 * Which rows of a multileg order a query of pending orders returns: the head rows, the head rows
 * with their legs, or the legs. Each adds its modifier to the query.
 */
public enum MultilegSymbolType
{
    MULTILEG_SYMBOL_HEAD(0),
    MULTILEG_SYMBOL_HEADLEG(128),
    MULTILEG_SYMBOL_LEG(256);

    private final int modId;

    MultilegSymbolType(int modId)
    {
        this.modId = modId;
    }

    /**
     * @return the query modifier of this type; 0 adds none
     */
    public int getModId()
    {
        return modId;
    }

    public static MultilegSymbolType getDefault()
    {
        return MULTILEG_SYMBOL_HEAD;
    }
}
