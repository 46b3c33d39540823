package com.rentazo.fa.data;

/**
 * The units the contract size of the parent is given in, as the feed gives them.
 */
public class ContrUnitsAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    public ContrUnitsAD()
    {
    }

    public ContrUnitsAD(int inID)
    {
        super(inID);
    }

    public ContrUnitsAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }
}
