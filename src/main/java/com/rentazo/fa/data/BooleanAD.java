package com.rentazo.fa.data;

/**
 * An attribute holding a flag, such as an auction or live-update indicator.
 */
public class BooleanAD extends SymbolAttributeData
{
    private static final long serialVersionUID = 1L;

    private volatile Boolean value;

    public BooleanAD()
    {
    }

    public BooleanAD(int inID)
    {
        super(inID);
    }

    public BooleanAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    public Object getValue()
    {
        return value;
    }

    /**
     * False while no value has come.
     */
    public boolean getBooleanValue()
    {
        Boolean current = value;
        return current != null && current.booleanValue();
    }

    public void setValue(boolean inValue)
    {
        setValue(Boolean.valueOf(inValue));
    }

    public void setValue(Boolean inValue)
    {
        value = inValue;
        valueChanged(inValue != null);
    }

    /**
     * Booleans are taken as they are, numbers are true when not zero and text is true for
     * "true", "Y" or "1".
     */
    @Override
    public void setValue(Object inValue)
    {
        if (inValue == null || inValue instanceof Boolean)
        {
            setValue((Boolean) inValue);
        }
        else if (inValue instanceof Number)
        {
            setValue(((Number) inValue).doubleValue() != 0.0);
        }
        else
        {
            String text = inValue.toString().trim();
            setValue(text.equalsIgnoreCase("true") || text.equalsIgnoreCase("Y") || text.equals("1"));
        }
    }
}
