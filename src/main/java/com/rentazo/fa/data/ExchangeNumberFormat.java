package com.rentazo.fa.data;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Formats and parses prices in exchange format: the fraction, counted in steps of one over the
 * base, written as digits glued to the whole number, as many digits as the base has ("10104" is
 * 101 and 4/32 at base 32). With parts, one more digit gives the part of a step in tenths (at
 * 32nds in quarters, "101165" is 101 and 16.5/32).
 */
public class ExchangeNumberFormat extends NumberFormat
{
    private static final long serialVersionUID = 1L;

    private final int baseSize;
    private final int partSize;

    public ExchangeNumberFormat(int inBaseSize)
    {
        this(inBaseSize, 0);
    }

    /**
     * @param inPartSize the parts each step is split into (2, 4 or 8); 0 for none
     */
    public ExchangeNumberFormat(int inBaseSize, int inPartSize)
    {
        baseSize = inBaseSize;
        partSize = inPartSize;
    }

    private int getFractionDigits()
    {
        return Integer.toString(baseSize).length() + (partSize > 0 ? 1 : 0);
    }

    @Override
    public StringBuffer format(double inNumber, StringBuffer inResult, FieldPosition inFieldPosition)
    {
        return inResult.append(NumberFormatUtil.getExchangePriceString(inNumber, baseSize, Math.max(partSize, 1), partSize > 0));
    }

    @Override
    public StringBuffer format(long inNumber, StringBuffer inResult, FieldPosition inFieldPosition)
    {
        return format((double) inNumber, inResult, inFieldPosition);
    }

    /**
     * Reads the digits from the position on (an optional leading minus); the last digits are the
     * fraction. Fails at the position when there are no digits or the fraction is not below the
     * base.
     */
    @Override
    public Number parse(String inSource, ParsePosition inPosition)
    {
        int start = inPosition.getIndex();
        int index = start;
        boolean negative = false;
        if (index < inSource.length() && inSource.charAt(index) == '-')
        {
            negative = true;
            index++;
        }
        int digitsStart = index;
        while (index < inSource.length() && Character.isDigit(inSource.charAt(index)))
        {
            index++;
        }
        String digits = inSource.substring(digitsStart, index);
        if (digits.isEmpty())
        {
            inPosition.setErrorIndex(start);
            return null;
        }
        int fractionDigits = Math.min(getFractionDigits(), digits.length());
        String wholeDigits = digits.substring(0, digits.length() - fractionDigits);
        String fraction = digits.substring(digits.length() - fractionDigits);
        double steps;
        if (partSize > 0 && fraction.length() > 1)
        {
            steps = Integer.parseInt(fraction.substring(0, fraction.length() - 1)) + (fraction.charAt(fraction.length() - 1) - '0') / 10.0;
        }
        else
        {
            steps = Integer.parseInt(fraction);
        }
        if (steps >= baseSize)
        {
            inPosition.setErrorIndex(start);
            return null;
        }
        double value = (wholeDigits.isEmpty() ? 0 : Long.parseLong(wholeDigits)) + steps / baseSize;
        inPosition.setIndex(index);
        return Double.valueOf(negative ? -value : value);
    }
}
