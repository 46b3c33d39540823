package com.rentazo.fa.data;

/**
 * The expiration date of an option, as the feed gives it.
 */
public class ExpireDateAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    public ExpireDateAD()
    {
    }

    public ExpireDateAD(int inID)
    {
        super(inID);
    }

    public ExpireDateAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }
}
