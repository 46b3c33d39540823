package com.rentazo.fa.data;

/**
 * The description of the strategy of a synthetic (pairs or multi-leg) symbol.
 */
public class StrategyDescAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    public StrategyDescAD()
    {
    }

    public StrategyDescAD(int inID)
    {
        super(inID);
    }

    public StrategyDescAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }
}
