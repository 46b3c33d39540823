package com.rentazo.fa.data;

/**
 * The value of one point of price of the parent, given as a base and a power of ten (base 125
 * with exponent -1 is 12.5); it counts once both parts have come.
 */
public class ValueOnePointAD extends NumberAD
{
    private static final long serialVersionUID = 1L;

    private volatile Long valueOnePointDblBase;
    private volatile Integer valueOnePointDblExp;

    public ValueOnePointAD()
    {
    }

    public ValueOnePointAD(int inID)
    {
        super(inID);
    }

    public ValueOnePointAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    public void setValueOnePointDblBase(long inBase)
    {
        valueOnePointDblBase = inBase;
        valueChanged(true);
    }

    public void setValueOnePointDblExp(int inExponent)
    {
        valueOnePointDblExp = inExponent;
        valueChanged(true);
    }

    public boolean isDoubleFormat()
    {
        return valueOnePointDblBase != null && valueOnePointDblExp != null;
    }

    /**
     * The value of one point; 0 until both its parts have come.
     */
    public double getValueOnePointDbl()
    {
        Long base = valueOnePointDblBase;
        Integer exponent = valueOnePointDblExp;
        return (base != null && exponent != null) ? base * Math.pow(10, exponent) : 0.0;
    }

    @Override
    public double getDoubleValue()
    {
        return getValueOnePointDbl();
    }

    @Override
    public Object getValue()
    {
        return Double.valueOf(getValueOnePointDbl());
    }

    @Override
    public String toString()
    {
        return isDoubleFormat() ? NumberFormatUtil.roundDoubleTo(getValueOnePointDbl(), 10) : "";
    }
}
