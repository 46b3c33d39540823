package com.rentazo.fa.data;

/**
 * The change of the parent since the open: its last price less today's open.
 */
public class NetOpenAD extends NetAD
{
    private static final long serialVersionUID = 1L;

    public NetOpenAD()
    {
    }

    public NetOpenAD(int inID)
    {
        super(inID);
    }

    public NetOpenAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    protected int getPriceID()
    {
        return 116;
    }

    @Override
    protected int getBaseID()
    {
        return 111;
    }
}
