package com.rentazo.fa.data;

/**
 * An attribute whose value is a number. Custom fields and formulas read every number attribute
 * through getDoubleValue.
 */
public abstract class NumberAD extends SymbolAttributeData
{
    private static final long serialVersionUID = 1L;

    public NumberAD()
    {
    }

    public NumberAD(int inID)
    {
        super(inID);
    }

    public NumberAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    public abstract double getDoubleValue();

    @Override
    public boolean isNumberAttribute()
    {
        return true;
    }

    /**
     * Number attributes order by their double value, whatever their concrete type.
     */
    @Override
    public int compareTo(Object inObject)
    {
        if (inObject instanceof NumberAD)
        {
            return Double.compare(getDoubleValue(), ((NumberAD) inObject).getDoubleValue());
        }
        return super.compareTo(inObject);
    }
}
