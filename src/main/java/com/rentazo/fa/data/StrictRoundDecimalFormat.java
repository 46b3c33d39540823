package com.rentazo.fa.data;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.ParsePosition;

/**
 * A DecimalFormat that rounds the decimal value a double stands for, half up: 1.005 at two
 * digits gives "1.01", where a plain DecimalFormat works on the binary value and gives "1.00". A
 * format built with a range parses only numbers within it.
 */
public class StrictRoundDecimalFormat extends java.text.DecimalFormat
{
    private static final long serialVersionUID = 1L;

    private final double minimum;
    private final double maximum;

    public StrictRoundDecimalFormat()
    {
        this("#,##0.###");
    }

    public StrictRoundDecimalFormat(String inPattern)
    {
        this(inPattern, -Double.MAX_VALUE, Double.MAX_VALUE);
    }

    public StrictRoundDecimalFormat(String inPattern, DecimalFormatSymbols inSymbols)
    {
        super(inPattern, inSymbols);
        minimum = -Double.MAX_VALUE;
        maximum = Double.MAX_VALUE;
        setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * @param inMinimum the smallest number parse accepts
     * @param inMaximum the largest number parse accepts
     */
    public StrictRoundDecimalFormat(String inPattern, double inMinimum, double inMaximum)
    {
        super(inPattern);
        minimum = inMinimum;
        maximum = inMaximum;
        setRoundingMode(RoundingMode.HALF_UP);
    }

    /**
     * The value with the given number of decimals (at least one digit before the point, no
     * grouping), e.g. format(2.345, 2) is "2.35".
     */
    public static String format(double inValue, int inDecimals)
    {
        StrictRoundDecimalFormat format = new StrictRoundDecimalFormat("0");
        format.setMinimumFractionDigits(Math.max(0, inDecimals));
        format.setMaximumFractionDigits(Math.max(0, inDecimals));
        return format.format(inValue);
    }

    public static String format(Double inValue, int inDecimals)
    {
        return inValue == null ? "" : format(inValue.doubleValue(), inDecimals);
    }

    /**
     * A dollar amount with two decimals, e.g. 0.5 as "0.50".
     */
    public static String defaultDollarFormat(double inValue)
    {
        return format(inValue, 2);
    }

    @Override
    public StringBuffer format(double inNumber, StringBuffer inResult, FieldPosition inFieldPosition)
    {
        if (Double.isNaN(inNumber) || Double.isInfinite(inNumber))
        {
            return super.format(inNumber, inResult, inFieldPosition);
        }
        BigDecimal decimal = BigDecimal.valueOf(inNumber).setScale(getMaximumFractionDigits(), RoundingMode.HALF_UP);
        return super.format(decimal, inResult, inFieldPosition);
    }

    /**
     * A number outside the range of the format is not accepted: the parse fails at its start.
     */
    @Override
    public Number parse(String inText, ParsePosition inPosition)
    {
        int start = inPosition.getIndex();
        Number number = super.parse(inText, inPosition);
        if (number != null && (number.doubleValue() < minimum || number.doubleValue() > maximum))
        {
            inPosition.setIndex(start);
            inPosition.setErrorIndex(start);
            return null;
        }
        return number;
    }
}
