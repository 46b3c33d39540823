package com.rentazo.fa.data;

/**
 * The strike quantity of an option (units delivered per contract).
 */
public class StrikeQtyAD extends LongAD
{
    private static final long serialVersionUID = 1L;

    public StrikeQtyAD()
    {
    }

    public StrikeQtyAD(int inID)
    {
        super(inID);
    }

    public StrikeQtyAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }
}
