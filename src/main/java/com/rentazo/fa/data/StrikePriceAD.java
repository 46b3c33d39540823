package com.rentazo.fa.data;

/**
 * The strike price of an option, as a decimal price.
 */
public class StrikePriceAD extends DoubleAD
{
    private static final long serialVersionUID = 1L;

    public StrikePriceAD()
    {
    }

    public StrikePriceAD(int inID)
    {
        super(inID);
    }

    public StrikePriceAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }
}
