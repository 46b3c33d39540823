/*
 * Derives the expected volume from the parent's 20-day average in getLongValue and stores it only
 * when it changed. Both getValue and toString read through that method.
 */
package com.rentazo.fa.data;

/**
 * The volume expected for the parent today: its 20-day average volume; Long.MIN_VALUE while that is unknown.
 */
public class ExpectedVolumeAD extends LongAD
{
    private static final long serialVersionUID = 1L;

    public ExpectedVolumeAD()
    {
    }

    public ExpectedVolumeAD(int inID)
    {
        super(inID);
    }

    public ExpectedVolumeAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    public long getLongValue()
    {
        SymbolData symbolData = getParent();
        long expected = symbolData != null ? symbolData.getVolAve20() : 0L;
        // No parent gives 0. Like any zero or negative average, that yields Long.MIN_VALUE and
        // leaves the stored value untouched. toString shows that marker as empty text.
        if (expected <= 0)
        {
            return Long.MIN_VALUE;
        }
        if (expected != value)
        {
            setValue(expected);
        }
        return expected;
    }

    @Override
    public Object getValue()
    {
        return Long.valueOf(getLongValue());
    }

    @Override
    public String toString()
    {
        long expected = getLongValue();
        return expected == Long.MIN_VALUE ? "" : format0Min0Max.get().format(expected);
    }
}
