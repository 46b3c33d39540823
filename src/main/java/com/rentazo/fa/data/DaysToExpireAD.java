package com.rentazo.fa.data;

/**
 * The number of days until the symbol expires.
 */
public class DaysToExpireAD extends LongAD
{
    private static final long serialVersionUID = 1L;

    public DaysToExpireAD()
    {
    }

    public DaysToExpireAD(int inID)
    {
        super(inID);
    }

    public DaysToExpireAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }
}
