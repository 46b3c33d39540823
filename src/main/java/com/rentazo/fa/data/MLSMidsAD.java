package com.rentazo.fa.data;

/**
 * A mid price of a multi-leg spread (mid of the bids or of the asks), set by its pricer.
 */
public class MLSMidsAD extends PriceAD
{
    private static final long serialVersionUID = 1L;

    public MLSMidsAD()
    {
    }

    public MLSMidsAD(int inID)
    {
        super(inID);
    }

    public MLSMidsAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }
}
