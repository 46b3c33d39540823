package com.rentazo.fa.data;

/**
 * The contract size of the symbol (units per contract).
 */
public class ContrSizeAD extends LongAD
{
    private static final long serialVersionUID = 1L;

    public ContrSizeAD()
    {
    }

    public ContrSizeAD(int inID)
    {
        super(inID);
    }

    public ContrSizeAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }
}
