package com.rentazo.fa.data;

import java.text.DecimalFormat;

/**
 * An attribute holding a whole number, such as a size or a count. The previous value is kept
 * so views can colour the change.
 */
public class IntegerAD extends NumberAD
{
    private static final long serialVersionUID = 1L;

    /**
     * Whole numbers with grouping, e.g. 1234567 as "1,234,567"; one formatter per thread.
     */
    protected static final ThreadLocal<DecimalFormat> format0Min0Max = ThreadLocal.withInitial(() -> {
        DecimalFormat format = new DecimalFormat();
        format.setGroupingUsed(true);
        format.setMinimumFractionDigits(0);
        format.setMaximumFractionDigits(0);
        return format;
    });

    protected volatile long value;
    protected volatile long previousValue;

    public IntegerAD()
    {
    }

    public IntegerAD(int inID)
    {
        super(inID);
    }

    public IntegerAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    public int getIntValue()
    {
        return (int) getLongValue();
    }

    public long getLongValue()
    {
        return value;
    }

    public long getPreviousLongValue()
    {
        return previousValue;
    }

    @Override
    public double getDoubleValue()
    {
        return getLongValue();
    }

    @Override
    public Object getValue()
    {
        return Integer.valueOf(getIntValue());
    }

    @Override
    public Object getPreviousValue()
    {
        return Integer.valueOf((int) getPreviousLongValue());
    }

    public void setValue(int inValue)
    {
        setValue((long) inValue);
    }

    /**
     * The previous value moves only when the value changes, so it always shows the last change.
     */
    public void setValue(long inValue)
    {
        if (inValue != value)
        {
            previousValue = value;
            value = inValue;
        }
        valueChanged(true);
    }

    public void setValue(Long inValue)
    {
        setValue((Object) inValue);
    }

    /**
     * Numbers are truncated to whole numbers and text is parsed (text that is no number is
     * ignored); null clears the value without counting as returned.
     */
    @Override
    public void setValue(Object inValue)
    {
        if (inValue instanceof Number)
        {
            setValue(((Number) inValue).longValue());
        }
        else if (inValue == null)
        {
            previousValue = value;
            value = 0;
            valueChanged(false);
        }
        else
        {
            String text = inValue.toString().trim().replace(",", "");
            try
            {
                setValue((long) Double.parseDouble(text));
            }
            catch (NumberFormatException nfe)
            {
                // text that is no number leaves the value as it was
            }
        }
    }

    @Override
    public String toString()
    {
        return format0Min0Max.get().format(getLongValue());
    }
}
