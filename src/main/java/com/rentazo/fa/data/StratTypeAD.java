package com.rentazo.fa.data;

/**
 * The strategy type of a spread symbol, as the feed gives it.
 */
public class StratTypeAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    public StratTypeAD()
    {
    }

    public StratTypeAD(int inID)
    {
        super(inID);
    }

    public StratTypeAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }
}
