package com.rentazo.fa.data;

/**
 * The mid price of the composite quote of the parent, halfway between its composite bid and
 * ask.
 */
public class CMidAD extends MidAD
{
    private static final long serialVersionUID = 1L;

    public CMidAD()
    {
    }

    public CMidAD(int inID)
    {
        super(inID);
    }

    public CMidAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    protected int getFirstID()
    {
        return 110;
    }

    @Override
    protected int getSecondID()
    {
        return 109;
    }
}
