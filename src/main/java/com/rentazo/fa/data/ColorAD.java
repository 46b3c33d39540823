package com.rentazo.fa.data;

/**
 * The colour pack number of a futures contract (see FutureContractsCollection); 0 when it has none.
 */
public class ColorAD extends LongAD
{
    private static final long serialVersionUID = 1L;

    public ColorAD()
    {
    }

    public ColorAD(int inID)
    {
        super(inID);
    }

    public ColorAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    public String toString()
    {
        return getLongValue() > 0 ? Long.toString(getLongValue()) : "";
    }
}
