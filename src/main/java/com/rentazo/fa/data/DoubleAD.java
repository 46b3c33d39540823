package com.rentazo.fa.data;

/**
 * An attribute holding a decimal number, such as a dollar flow or a yield. Derived attributes
 * (the option greeks, custom fields) compute getDoubleValue instead of storing it; getValue and
 * the text always go through getDoubleValue.
 */
public class DoubleAD extends NumberAD
{
    private static final long serialVersionUID = 1L;

    private static final double LARGE_NUMBER = 1000000.0;

    protected volatile double value;
    protected volatile double previousValue;

    public DoubleAD()
    {
    }

    public DoubleAD(int inID)
    {
        super(inID);
    }

    public DoubleAD(SymbolData parent, int inID)
    {
        super(parent, inID);
    }

    @Override
    public double getDoubleValue()
    {
        return value;
    }

    public double getPreviousDoubleValue()
    {
        return previousValue;
    }

    @Override
    public Object getValue()
    {
        return Double.valueOf(getDoubleValue());
    }

    @Override
    public Object getPreviousValue()
    {
        return Double.valueOf(getPreviousDoubleValue());
    }

    /**
     * The previous value moves only when the value changes.
     */
    public void setValue(double inValue)
    {
        if (Double.compare(inValue, value) != 0)
        {
            previousValue = value;
            value = inValue;
        }
        valueChanged(true);
    }

    public void setValue(Double inValue)
    {
        setValue((Object) inValue);
    }

    /**
     * Numbers are taken as they are and text is parsed (text that is no number is ignored); null
     * clears the value without counting as returned.
     */
    @Override
    public void setValue(Object inValue)
    {
        if (inValue instanceof Number)
        {
            setValue(((Number) inValue).doubleValue());
        }
        else if (inValue == null)
        {
            previousValue = value;
            value = 0.0;
            valueChanged(false);
        }
        else
        {
            try
            {
                setValue(Double.parseDouble(inValue.toString().trim().replace(",", "")));
            }
            catch (NumberFormatException nfe)
            {
                // text that is no number leaves the value as it was
            }
        }
    }

    public void increment()
    {
        setValue(value + 1.0);
    }

    /**
     * Millions and more are shortened, e.g. 1234567.0 as "1.2M"; see longString for all digits.
     */
    @Override
    public String toString()
    {
        double doubleValue = getDoubleValue();
        if (Math.abs(doubleValue) >= LARGE_NUMBER && !Double.isInfinite(doubleValue))
        {
            return NumberFormatUtil.getLargeNumber((long) doubleValue);
        }
        return NumberFormatUtil.roundDoubleToDollarDisplay(doubleValue);
    }

    /**
     * The value with all its whole digits.
     */
    public String longString()
    {
        return NumberFormatUtil.roundDoubleToDollarDisplay(getDoubleValue());
    }
}
