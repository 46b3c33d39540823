/*
 * Mirrors the parent's attribute 3842 into this long attribute on each read, keeping its value and
 * previous value in step; with no parent, or no IntegerAD there, the stored value is returned.
 */
package com.rentazo.fa.data;

/**
 * The size of the last trade of the parent (attribute 3842).
 */
public class LSizeAD extends LongAD
{
    private static final long serialVersionUID = 1L;

    public LSizeAD()
    {
    }

    public LSizeAD(int inID)
    {
        super(inID);
    }

    public LSizeAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    public long getLongValue()
    {
        SymbolData symbolData = getParent();
        SymbolAttributeData size = symbolData != null ? symbolData.getAttribute(3842) : null;
        if (size instanceof IntegerAD)
        {
            long lastSize = ((IntegerAD) size).getLongValue();
            // Setting only on a difference stops each read from calling valueChanged again when
            // the size has not moved.
            if (lastSize != value)
            {
                setValue(lastSize);
            }
            return lastSize;
        }
        return super.getLongValue();
    }

    @Override
    public Object getValue()
    {
        return Long.valueOf(getLongValue());
    }
}
