package com.rentazo.fa.data;

/**
 * A decimal format whose number of decimals follows the value it shows: each value applies the
 * pattern for its precision before it is formatted. A format that preserves fractional prices is
 * replaced by a fraction format for values whose price base is fractional.
 */
public class MultiPrecisionDecimalFormat extends StrictRoundDecimalFormat
{
    private static final long serialVersionUID = 1L;

    private final boolean preserveFractionalPrices;

    public MultiPrecisionDecimalFormat()
    {
        this(false);
    }

    public MultiPrecisionDecimalFormat(boolean inPreserveFractionalPrices)
    {
        super("#,##0.00");
        preserveFractionalPrices = inPreserveFractionalPrices;
    }

    public boolean isPreserveFractionalPrices()
    {
        return preserveFractionalPrices;
    }

    /**
     * The pattern with grouping and exactly the given number of decimals, e.g. 3 gives
     * "#,##0.000".
     */
    public String getPattern(int inPrecision)
    {
        StringBuilder pattern = new StringBuilder("#,##0");
        if (inPrecision > 0)
        {
            pattern.append('.');
            for (int i = 0; i < inPrecision; i++)
            {
                pattern.append('0');
            }
        }
        return pattern.toString();
    }
}
