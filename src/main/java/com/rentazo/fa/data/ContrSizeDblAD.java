package com.rentazo.fa.data;

/**
 * The contract size of the parent from whichever of its forms the refresh gave: a whole number
 * (int or long), or a decimal given as a base and a power of ten (base 25 with exponent -1 is
 * 2.5). The decimal form wins once both of its parts have come.
 */
public class ContrSizeDblAD extends NumberAD
{
    private static final long serialVersionUID = 1L;

    private volatile long contractSize;
    private volatile Long contractSizeDblBase;
    private volatile Integer contractSizeDblExp;

    public ContrSizeDblAD()
    {
    }

    public ContrSizeDblAD(int inID)
    {
        super(inID);
    }

    public ContrSizeDblAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    public void setContractSizeInt(int inContractSize)
    {
        setContractSizeLong(inContractSize);
    }

    public void setContractSizeLong(long inContractSize)
    {
        contractSize = inContractSize;
        valueChanged(true);
    }

    public void setContractSizeDblBase(long inBase)
    {
        contractSizeDblBase = inBase;
        valueChanged(true);
    }

    public void setContractSizeDblExp(int inExponent)
    {
        contractSizeDblExp = inExponent;
        valueChanged(true);
    }

    public boolean isDoubleFormat()
    {
        return contractSizeDblBase != null && contractSizeDblExp != null;
    }

    public long getContractSize()
    {
        return contractSize;
    }

    /**
     * The decimal contract size; 0 until both its parts have come.
     */
    public double getContractSizeDbl()
    {
        Long base = contractSizeDblBase;
        Integer exponent = contractSizeDblExp;
        return (base != null && exponent != null) ? base * Math.pow(10, exponent) : 0.0;
    }

    @Override
    public double getDoubleValue()
    {
        return isDoubleFormat() ? getContractSizeDbl() : contractSize;
    }

    @Override
    public Object getValue()
    {
        return isDoubleFormat() ? (Object) Double.valueOf(getContractSizeDbl()) : (Object) Long.valueOf(contractSize);
    }

    @Override
    public String toString()
    {
        return isDoubleFormat() ? NumberFormatUtil.roundDoubleTo(getContractSizeDbl(), 10) : Long.toString(contractSize);
    }
}
