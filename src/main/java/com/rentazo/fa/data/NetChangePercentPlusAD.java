package com.rentazo.fa.data;

/**
 * The net change percent of the parent including form-T (extended hours) trades: of the last
 * price with them when there is one, else of the last price.
 */
public class NetChangePercentPlusAD extends NetChangePercentAD
{
    private static final long serialVersionUID = 1L;

    public NetChangePercentPlusAD()
    {
    }

    @Override
    protected PriceAD getPrice(SymbolData inSymbolData)
    {
        SymbolAttributeData sad = inSymbolData.getAttribute(202);
        if (sad instanceof PriceAD && ((PriceAD) sad).getLongValue() != 0)
        {
            return (PriceAD) sad;
        }
        return super.getPrice(inSymbolData);
    }
}
