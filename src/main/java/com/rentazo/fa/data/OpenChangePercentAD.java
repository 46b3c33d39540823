package com.rentazo.fa.data;

/**
 * The change of the parent since the open as a fraction of the open: (last - open) / open.
 */
public class OpenChangePercentAD extends NetChangePercentAD
{
    private static final long serialVersionUID = 1L;

    public OpenChangePercentAD()
    {
    }

    @Override
    protected PriceAD getBase(SymbolData inSymbolData)
    {
        SymbolAttributeData sad = inSymbolData.getAttribute(111);
        return sad instanceof PriceAD ? (PriceAD) sad : null;
    }
}
