package com.rentazo.fa.data;

/**
 * The mean of the day's range of the parent, halfway between its high and its low.
 */
public class MeanAD extends MidAD
{
    private static final long serialVersionUID = 1L;

    public MeanAD()
    {
    }

    public MeanAD(int inID)
    {
        super(inID);
    }

    public MeanAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    protected int getFirstID()
    {
        return 104;
    }

    @Override
    protected int getSecondID()
    {
        return 108;
    }
}
