package com.rentazo.fa.data;

/**
 * Tells the listeners of a symbol what changed. The type is a set of bits (1 symbol complete,
 * 2 data changed, 32 new high, 64 new low, 128 previous close...), so one event can carry several
 * changes; the error is the server's error code, 0 when there is none.
 */
public class NSymbolChangedEvent
{
    private final int error;
    private final int type;
    private final SymbolData symbolData;

    public NSymbolChangedEvent(int inError, int inType, SymbolData inSymbolData)
    {
        error = inError;
        type = inType;
        symbolData = inSymbolData;
    }

    public int getError()
    {
        return error;
    }

    public int getType()
    {
        return type;
    }

    public SymbolData getSymbolData()
    {
        return symbolData;
    }

    /**
     * Whether the event carries any of the given type bits.
     */
    public boolean isEventType(int inTypeMask)
    {
        return (type & inTypeMask) != 0;
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[type=" + type + ", error=" + error + ", symbol=" + symbolData + "]";
    }
}
