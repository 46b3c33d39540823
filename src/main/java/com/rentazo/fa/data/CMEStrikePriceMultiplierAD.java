package com.rentazo.fa.data;

/**
 * The strike price display exponent of a CME option: its strikes are shown multiplied by ten to this power.
 */
public class CMEStrikePriceMultiplierAD extends CMEPriceMultiplierAD
{
    private static final long serialVersionUID = 1L;

    public CMEStrikePriceMultiplierAD()
    {
    }

    public CMEStrikePriceMultiplierAD(int inID)
    {
        super(inID);
    }

    public CMEStrikePriceMultiplierAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }
}
