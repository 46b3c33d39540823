package com.rentazo.fa.data;

/**
 * Whether an option is a call or a put, as the feed gives it.
 */
public class CallPutAD extends StringAD
{
    private static final long serialVersionUID = 1L;

    public CallPutAD()
    {
    }

    public CallPutAD(int inID)
    {
        super(inID);
    }

    public CallPutAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }
}
