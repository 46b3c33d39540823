package com.rentazo.fa.data;

/**
 * The net average price of a position. A position built from both buys and sells has no single
 * side, which is kept so the price can be drawn accordingly.
 */
public class NetAverageAD extends DoubleAD
{
    private static final long serialVersionUID = 1L;

    private volatile boolean multiSide;

    public NetAverageAD()
    {
    }

    public NetAverageAD(int inID)
    {
        super(inID);
    }

    public NetAverageAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    public boolean isMultiSide()
    {
        return multiSide;
    }

    public void setMultiSide(boolean inMultiSide)
    {
        multiSide = inMultiSide;
    }
}
