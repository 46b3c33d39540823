package com.rentazo.fa.data;

/**
 * An attribute holding a long, such as a volume or a size; running totals add to it.
 */
public class LongAD extends IntegerAD
{
    private static final long serialVersionUID = 1L;

    public LongAD()
    {
    }

    public LongAD(int inID)
    {
        super(inID);
    }

    public LongAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    public Object getValue()
    {
        return Long.valueOf(value);
    }

    @Override
    public Object getPreviousValue()
    {
        return Long.valueOf(previousValue);
    }

    /**
     * Adds the value of another attribute, e.g. a trade size to the volume.
     */
    public void add(LongAD inAttribute)
    {
        if (inAttribute != null)
        {
            setValue(value + inAttribute.getLongValue());
        }
    }

    public void increment()
    {
        setValue(value + 1);
    }

    /**
     * A copy of this value; callers such as TradeBidAskInfo copy sizes and prices without
     * handling CloneNotSupportedException, which a Cloneable value never throws.
     */
    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new IllegalStateException(e);
        }
    }
}
