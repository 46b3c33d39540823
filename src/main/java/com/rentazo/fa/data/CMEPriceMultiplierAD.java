package com.rentazo.fa.data;

/**
 * The price display exponent of a CME contract: its prices and tick increments are shown multiplied by ten to this power.
 */
public class CMEPriceMultiplierAD extends IntegerAD
{
    private static final long serialVersionUID = 1L;

    public CMEPriceMultiplierAD()
    {
    }

    public CMEPriceMultiplierAD(int inID)
    {
        super(inID);
    }

    public CMEPriceMultiplierAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    /**
     * The multiplier itself, ten to the exponent.
     */
    @Override
    public double getDoubleValue()
    {
        return Math.pow(10, getLongValue());
    }
}
