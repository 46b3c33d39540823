/*
 * Formats and parses futures prices written as a whole number, a delimiter, two digits counting
 * parts of a unit (32nds or 64ths in the factories), and an optional fraction of a part.
 * Formatting delegates to NumberFormatUtil.getPartsQRTRString with the delimiter, parts count,
 * multiplier and fractional flag; the double overload also scales the value by the multiplier
 * first. parse rebuilds whole + parts / parts-count and uses DecimalFormat when the locale decimal
 * separator is present. It swallows exceptions, so a failed parse returns whatever value it had
 * built so far.
 */
package com.rentazo.fa.data;

import com.rentazo.util.Util;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

/**
 * A format for futures prices written as a whole number, a delimiter and
 * a number of parts (for example 32nds or 64ths).
 */
public class FutureNumberFormat extends NumberFormat
{
    private static final String validCharacters = "-0123456789/ ";      // - space and / are valid
    public static final int DEFAULT_MULTIPLIER = 256;
    protected final char localeDecimalSeparator;
    protected final char wholeNumDelimiter;
    /**
     * Number of parts in one whole unit; parse divides the accumulated parts by this.
     */
    protected final double parts;
    protected final boolean allowFractionalParts;
    protected Integer overrideMultiplier = null;

    /**
     * Uses 32nds with '-' as the delimiter and fractional parts allowed, the same settings as the
     * no-argument constructor.
     */
    public static FutureNumberFormat get32Format()
    {
        return new FutureNumberFormat("-".charAt(0), 32.0, true);
    }

    /**
     * Uses 64ths with an apostrophe delimiter and fractional parts turned off.
     */
    public static FutureNumberFormat get64Format()
    {
        return new FutureNumberFormat("'".charAt(0), 64.0, false);
    }

    public FutureNumberFormat()
    {
        this("-".charAt(0), 32.0, true);
    }

    public FutureNumberFormat(char wholeNumDelimiter, double parts, boolean allowFractionalParts)
    {
        // This range keeps the parts count to two digits, matching parse, which always reads
        // exactly two characters after the delimiter.
        if (parts < 10 || parts > 99)
            throw new IllegalArgumentException("Parts must be between 10-99");
        this.wholeNumDelimiter = wholeNumDelimiter;
        this.parts = parts;
        this.allowFractionalParts = allowFractionalParts;
        this.localeDecimalSeparator = getLocaleDecimalSeparator();
    }

    public StringBuffer format(double number, StringBuffer toAppendTo, FieldPosition pos)
    {
        int multiplier = DEFAULT_MULTIPLIER;
        if (overrideMultiplier != null)
            multiplier = overrideMultiplier;
        // Scales and truncates toward zero, so with the default 256 a price of 101.5 becomes
        // 25984; the long overload passes its argument without this scaling.
        long longNumber = (long)(number * multiplier);
        String fractionString = NumberFormatUtil.getPartsQRTRString(String.valueOf(wholeNumDelimiter), parts, longNumber, multiplier, allowFractionalParts);
        toAppendTo.append(fractionString);
        return toAppendTo;
    }

    public StringBuffer format(long number, StringBuffer toAppendTo, FieldPosition pos)
    {
        int multiplier = DEFAULT_MULTIPLIER;
        if (overrideMultiplier != null)
            multiplier = overrideMultiplier;
        String fractionString = NumberFormatUtil.getPartsQRTRString(String.valueOf(wholeNumDelimiter), parts, number, multiplier, allowFractionalParts);
        toAppendTo.append(fractionString);
        return toAppendTo;
    }

    public Number parse(String source, ParsePosition parsePosition)
    {
        double returnValue = 0;
        try
        {
            int startPos = parsePosition.getIndex();
            int parseStart = startPos;
            int decimalIndex = source.indexOf(localeDecimalSeparator, startPos);
            if (decimalIndex != -1)
            {
                DecimalFormat decimalFormat = new DecimalFormat();
                Number number = decimalFormat.parse(source, parsePosition);
                return number.doubleValue();
            }

            // Negative only when the text at the parse start index begins with '-'.
            boolean negative = source.startsWith("-", startPos);
            // When the delimiter is '-', the search starts one character later so a leading minus
            // is not taken as the delimiter; in "-101-16" it is found at index 4.
            int wholeValueEndIndex = wholeNumDelimiter == '-' ? source.indexOf(wholeNumDelimiter, startPos + 1) :
                                                                source.indexOf(wholeNumDelimiter, startPos);
            int fractionIndex = source.indexOf('/', startPos);

            // bad input string
            if (fractionIndex != -1 && wholeValueEndIndex != -1 && wholeValueEndIndex > fractionIndex)
                throw new NumberFormatException();

            double wholeParts = 0;
            double fractionParts = 0;
            // no delimiter - whole number only, use 'end of source'
            if (wholeValueEndIndex == -1)
                wholeValueEndIndex = source.length();

            if (wholeValueEndIndex != -1)
            {
                // parse whole value
                if (negative)
                    startPos++;                        // skip the leading minus
                // For "101-16" the whole string is "101" and startPos moves to 4, just past the
                // delimiter.
                String wholeNumberString = source.substring(startPos, wholeValueEndIndex);
                startPos = wholeValueEndIndex + 1;
                returnValue = Util.parseLong(wholeNumberString);

                // parse parts value
                if (startPos + 2 <= source.length())
                {
                    String wholePartsString = source.substring(startPos, startPos + 2);
                    startPos += 2;
                    wholeParts = Util.parseLong(wholePartsString);

                    // parse fraction value
                    if (startPos < source.length())
                    {
                        String fractionPartsString = source.substring(startPos);
                        // The single increment makes the slash search start after the first
                        // fraction character; together with the next increment, startPos ends at
                        // the end of source.
                        startPos++;

                        fractionIndex = source.indexOf('/', startPos);
                        startPos += fractionPartsString.length() - 1;

                        if (fractionIndex != -1)
                        {
                            // Text after the parts, such as a trailing "1/2", is converted by
                            // NumberFormatUtil.getDoubleFromFraction and added to the parts.
                            fractionParts = NumberFormatUtil.getDoubleFromFraction(fractionPartsString);
                        }
                        else
                        {
                            // a single trailing digit denotes eighths of a part
                            fractionParts = Util.parseLong(fractionPartsString);
                            // Digits 1, 2, 3, 6, 7 and 8 map to fixed eighths; anything else is
                            // read as a decimal fraction of a part, so "101-165" gives 16.5 parts
                            // and "101-1625" gives 16.25.
                            if (fractionParts == 1)
                                fractionParts = 0.125;
                            else if (fractionParts == 2)
                                fractionParts = 0.25;
                            else if (fractionParts == 3)
                                fractionParts = 0.375;
                            else if (fractionParts == 6)
                                fractionParts = 0.625;
                            else if (fractionParts == 7)
                                fractionParts = 0.75;
                            else if (fractionParts == 8)
                                fractionParts = 0.875;
                            else
                                fractionParts /= (long) Math.pow(10, fractionPartsString.length());
                        }

                        wholeParts += fractionParts;
                    }
                }
                // Parts and fraction are summed before dividing, so "101-162" becomes 101 +
                // 16.25/32 = 101.5078125 before the sign is applied.
                returnValue += wholeParts / parts;
                if (negative)
                    returnValue *= -1;
            }
            // The success index is the end of the consumed text; the scan below may pull it back
            // to the first character that is neither allowed nor the delimiter.
            parsePosition.setIndex(startPos);

            int invalidIndex = firstInvalidIndex(source.substring(parseStart));
            if (invalidIndex != -1)
            {
                invalidIndex += parseStart;
                parsePosition.setIndex(invalidIndex);
                parsePosition.setErrorIndex(invalidIndex);
            }
        }
        catch (NumberFormatException e)
        {
            // malformed input is ignored; the value parsed so far is returned
        }
        catch(Exception e)
        {}
        // An exception thrown before the index update leaves parsePosition unchanged and the error
        // index unset, so callers see no advance together with 0 or a partial sum.
        return returnValue;
    }

    private int firstInvalidIndex(String source)
    {
        int index = -1;
        for (int i = 0; i < source.length(); i++)
        {
            char c = source.charAt(i);
            // the whole number delimiter is also a valid character
            if (validCharacters.indexOf(c) == -1 && c != wholeNumDelimiter)
            {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Returns the whole-number delimiter, which takes the place of a decimal point in this
     * notation.
     */
    public char getDecimalCharacter()
    {
        return wholeNumDelimiter;
    }

    /**
     * Null and zero are ignored, so an override, once set, cannot be reset to DEFAULT_MULTIPLIER
     * here.
     */
    public void setOverrideMultiplier(Integer multiplier)
    {
        if (multiplier != null && multiplier != 0)
            overrideMultiplier = multiplier;
    }

    /**
     * The constructor reads this once; any occurrence of the character at or after the start index
     * sends parse to DecimalFormat.
     */
    protected char getLocaleDecimalSeparator()
    {
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
        DecimalFormatSymbols symbols = ((DecimalFormat)currencyFormat).getDecimalFormatSymbols();
        return symbols.getDecimalSeparator();
    }
}
