/*
 * Converts numbers to fraction text and back. Both format overloads choose a multiplier (the
 * default, or a non-zero override) and pass it, with the denominator field, to
 * NumberFormatUtil.getFractionString. parse reads from the ParsePosition index: an optional minus,
 * a whole part and a numerator/denominator pair separated by a space. If the locale decimal
 * separator appears at or after that index, parse uses DecimalFormat instead. After a fraction
 * parse, a scan for disallowed characters can move the index and set the error index.
 */
package com.rentazo.fa.data;

import com.rentazo.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * Formats numbers as fractions and parses fraction strings such as "4 1/4".
 * If the parsed text contains the locale decimal separator, it is parsed
 * as a plain decimal number instead.
 */
public class FractionFormat extends NumberFormat
{
    /**
     * Only firstInvalidIndex uses this set; the first character after the parse start that is not
     * in it marks the error position.
     */
    private static final String validCharacters = "-0123456789/ ";      // - space and / are valid
    public static final int DEFAULT_MULTIPLIER = 256;
    /**
     * Both format overloads pass this to getFractionString unchanged; it stays zero until
     * setDenominator is called.
     */
    protected int denominator = 0;
    protected char localeDecimalSeparator = '.';
    /**
     * Stays null until setOverrideMultiplier gets a non-null, non-zero value, which then replaces
     * DEFAULT_MULTIPLIER when formatting.
     */
    protected Integer overrideMultiplier = null;

    public FractionFormat()
    {
        this.localeDecimalSeparator = getLocaleDecimalSeparator();
    }

    public StringBuffer format(double dblNumber, StringBuffer toAppendTo, FieldPosition pos)
    {
        int multiplier = DEFAULT_MULTIPLIER;
        if (overrideMultiplier != null)
            multiplier = overrideMultiplier;
        String fractionString = NumberFormatUtil.getFractionString(dblNumber, multiplier, denominator);
        toAppendTo.append(fractionString);
        return toAppendTo;
    }

    public StringBuffer format(long longNumber, StringBuffer toAppendTo, FieldPosition pos)
    {
        int multiplier = DEFAULT_MULTIPLIER;
        if (overrideMultiplier != null)
            multiplier = overrideMultiplier;
        String fractionString = NumberFormatUtil.getFractionString(longNumber, multiplier, denominator);
        toAppendTo.append(fractionString);
        return toAppendTo;
    }

    public Number parse(String source, ParsePosition parsePosition)
    {
        double returnValue = 0;
        boolean isNegative = false;
        int initialIndex = parsePosition.getIndex();

        if (source.length() > 0)
        {
            try
            {
                int startPos = parsePosition.getIndex();
                // A separator anywhere at or after the start index sends the whole parse to
                // DecimalFormat, which advances parsePosition itself and skips the character scan
                // at the end.
                int decimalIndex = source.indexOf(localeDecimalSeparator, startPos);
                if (decimalIndex != -1)
                {
                    DecimalFormat decimalFormat = new DecimalFormat();
                    Number number = decimalFormat.parse(source, parsePosition);
                    if (number == null)
                        return null;
                    return number.doubleValue();
                }

                // The sign is only recorded here; the digits are parsed without it and the total
                // is negated at the end.
                if (source.charAt(startPos) == '-')
                    isNegative = true;

                // A space ends the whole part and a slash ends the numerator; a space found after
                // the slash is rejected below.
                int wholeValueEndIndex = source.indexOf(' ', startPos);
                int numeratorValueEndIndex = source.indexOf('/', startPos);

                long numerator = 0;
                long denom = 0;

                // no space and no slash - whole number only, use 'end of source'
                if (wholeValueEndIndex == -1 && numeratorValueEndIndex == -1)
                    wholeValueEndIndex = source.length();

                // invalid number - whole value end > numerator value end
                else if (wholeValueEndIndex != -1 && numeratorValueEndIndex != -1 && wholeValueEndIndex > numeratorValueEndIndex)
                    throw new NumberFormatException();

                // parse whole value
                if (wholeValueEndIndex != -1)
                {
                    String wholeNumberString = null;
                    if (isNegative)
                        wholeNumberString = source.substring(startPos + 1, wholeValueEndIndex);
                    else
                        wholeNumberString = source.substring(startPos, wholeValueEndIndex);
                    // startPos moves past the space so the numerator begins at its first digit:
                    // for "4 1/4" the whole string is "4" and startPos becomes 2.
                    startPos = wholeValueEndIndex + 1;
                    returnValue = Util.parseLong(wholeNumberString);
                }

                // parse numerator value
                if (numeratorValueEndIndex != -1)
                {
                    String numeratorNumberString = null;

                    // With no whole part the minus is still at startPos, so it is skipped here;
                    // "-3/4" yields numerator "3", denominator "4" and -0.75 after the final
                    // negation.
                    if (isNegative && wholeValueEndIndex == -1)                                     // skip the leading minus
                        numeratorNumberString = source.substring(startPos + 1, numeratorValueEndIndex);
                    else
                        numeratorNumberString = source.substring(startPos, numeratorValueEndIndex);
                    startPos = numeratorValueEndIndex + 1;
                    numerator = Util.parseLong(numeratorNumberString);

                    // Everything after the slash is the denominator, and startPos ends at the end
                    // of source, so "4 1/4" reports index 5 and value 4.25.
                    String denomNumberString = source.substring(startPos);
                    denom = Util.parseLong(denomNumberString);
                    startPos += denomNumberString.length();

                    if (denom != 0)                     // input like 5 3/0 would be a divide by 0
                    {
                        double fractionPart = numerator;
                        fractionPart /= denom;
                        returnValue += fractionPart;
                    }
                }
                parsePosition.setIndex(startPos);
            }
            catch (NumberFormatException e)
            {
                // malformed input fails the parse; the index is left at the start
                parsePosition.setErrorIndex(parsePosition.getIndex());
                return null;
            }
        }

        // Negating after summing applies the sign to both parts: "-4 1/4" sums 4 + 0.25 and
        // returns -4.25.
        if (isNegative)
            returnValue *= -1;

        // The scan covers the source from the start index and overrides the index when an invalid
        // character is found.
        int invalidIndex = firstInvalidIndex(source.substring(initialIndex));
        if (invalidIndex != -1)
        {
            // The scan offset is relative to the substring, so initialIndex is added back before
            // it replaces the success index and sets the error index.
            invalidIndex += initialIndex;
            parsePosition.setErrorIndex(invalidIndex);
            parsePosition.setIndex(invalidIndex);
        }
        return returnValue;
    }

    /**
     * Returns the offset of the first character not in validCharacters, or -1 when every character
     * is allowed or the string is empty.
     */
    private int firstInvalidIndex(String source)
    {
        int index = -1;
        for (int i = 0; i < source.length(); i++)
        {
            char c = source.charAt(i);
            if (validCharacters.indexOf(c) == -1)
            {
                index = i;
                break;
            }
        }
        return index;
    }

    public int getDenominator()
    {
        return denominator;
    }

    public void setDenominator(int denominator)
    {
        this.denominator = denominator;
    }

    /**
     * Null and zero are ignored, so an override, once set, cannot be cleared back to
     * DEFAULT_MULTIPLIER through this method.
     */
    public void setOverrideMultiplier(Integer multiplier)
    {
        if (multiplier != null && multiplier != 0)
            overrideMultiplier = multiplier;
    }

    protected char getLocaleDecimalSeparator()
    {
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
        DecimalFormatSymbols symbols = ((DecimalFormat)currencyFormat).getDecimalFormatSymbols();
        return symbols.getDecimalSeparator();
    }
}
