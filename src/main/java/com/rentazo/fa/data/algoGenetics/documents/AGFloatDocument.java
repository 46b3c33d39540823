/*
 * Swing text document model that filters typing into a numeric field, accepting either a decimal
 * number written with the default locale's separator or a parameter name that begins with '$'.
 * insertString filters each inserted string by the current mode and passes only the accepted
 * characters on to PlainDocument. remove returns to numeric mode when an edit at offset 0 meets a
 * leading '$'. The isParameter flag is set true in insertString and false in remove, and
 * decimalPlaces and allowNegative are read on every insertion, so their setters take effect on the
 * next edit.
 */
package com.rentazo.fa.data.algoGenetics.documents;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class AGFloatDocument extends PlainDocument
{
    /**
     * True once a '$' has been accepted at offset 0; while it is set, input is filtered as a
     * parameter name instead of a number.
     */
    boolean isParameter = false;
    boolean isParameterAllowed = true;
    int decimalPlaces = 6;
    private boolean allowNegative = false;

    final NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
    final DecimalFormatSymbols symbols = ((DecimalFormat) currencyFormat).getDecimalFormatSymbols();
    /**
     * The separator comes from the default locale's currency format, and every check below
     * compares against decimalChar, so in a locale that writes ',' a typed '.' is dropped.
     */
    final char decimalChar = symbols.getDecimalSeparator();
    final String decimalSeparator = String.valueOf(decimalChar);

    public AGFloatDocument()
    {
        this("0");
    }

    public AGFloatDocument(String defaultValue)
    {
        this(defaultValue, false);
    }

    public AGFloatDocument(String defaultValue, boolean allowNegative)
    {
        try
        {
            // Goes straight to PlainDocument, so the default value is not filtered; allowNegative
            // is assigned only afterwards, and offset 0 of the empty document is always valid.
            super.insertString(0, defaultValue, null);
        }
        catch (BadLocationException ble)
        {
        }

        this.allowNegative = allowNegative;
    }

    public void insertString(int offs, String insertStr, AttributeSet a) throws BadLocationException
    {
        // Set only when this very insertion places the '$'. That lets the '$' land at offset 0,
        // and the existing text is cleaned up after the insert.
        boolean revalidateParameter = false;

        StringBuilder sb = new StringBuilder();

        int loopPos = 0;

        // See if this is a designated as a parameter
        if (isParameterAllowed && insertStr.charAt(loopPos) == '$' && offs == 0)
        {
            sb.append('$');
            isParameter = true;
            revalidateParameter = true;

            loopPos++;
        }

        if (isParameter)
        {
            // Nothing may be placed before the '$'
            if (offs == 0 && !revalidateParameter)
                return;

            // Determine if validated input is all letter, digits, underscores
            for (int i = loopPos; i < insertStr.length(); i++)
            {
                char c = insertStr.charAt(i);
                if (Character.isLetterOrDigit(c) || c == '_')
                    sb.append(c);
            }
        }
        else
        {
            // Validate input
            // See how many decimal places are in the current value
            String txt = getText(0, getLength());
            int decimalIndex = txt.indexOf(decimalSeparator);

            boolean hasDecimal = (decimalIndex >= 0);
            // Counts the separator together with the digits after it: "1.25" gives 4 - 1 = 3.
            // Digits after the separator are kept while this is at most decimalPlaces, and it
            // counts up as they are added.
            int decimalDigits = hasDecimal ? getLength() - decimalIndex : 0;
            // Digits inserted at or before the separator belong to the integer part and are never
            // limited.
            boolean beforeDecimal = hasDecimal && offs <= decimalIndex;

            for (int i = loopPos; i < insertStr.length(); i++)
            {
                char c = insertStr.charAt(i);

                if (Character.isDigit(c))
                {
                    if (!hasDecimal || beforeDecimal)
                        sb.append(c);
                    else if (decimalDigits <= decimalPlaces)
                    {
                        sb.append(c);
                        decimalDigits++;
                    }
                }
                else if (c == decimalChar && !hasDecimal)
                {
                    sb.append(c);
                    hasDecimal = true;
                    decimalDigits = 1;
                }
                else if (c == '-' && allowNegative && i == 0 && offs == 0 && !txt.startsWith("-"))
                    sb.append(c);
            }
        }

        // Refused characters are dropped silently while the rest is inserted; if every character
        // was refused, an empty string is inserted.
        super.insertString(offs, sb.toString(), a);

        // Example: typing '$' in front of "3.5" first gives "$3.5", and this block rewrites it to
        // "$35" because a parameter name holds no separator.
        if (revalidateParameter)
        {
            // If this is a parameter, remove any decimal separators from the text
            int currentLength = getLength();
            String currentText = getText(0, currentLength);

            sb.delete(0, sb.length());
            for (int i = 0; i < currentLength; i++)
            {
                char c = currentText.charAt(i);

                if (c != decimalChar)
                    sb.append(c);
            }

            if (sb.length() != currentLength)
                super.replace(0, currentLength, sb.toString(), null);
        }
    }

    public void remove(int offs, int len) throws BadLocationException
    {
        // Checking to see if a parameter is removed
        boolean revalidate = (offs == 0 && getLength() > 0 && getText(0, 1).equals("$"));

        super.remove(offs, len);

        if (revalidate)
        {
            StringBuilder sb = new StringBuilder();

            // Validable input to remove all none digits since there are no more special tags
            String currentText = getText(0, getLength());
            // The remaining text is cut down to its digits, so removing the '$' from "$ab12"
            // leaves "12" and numeric filtering resumes.
            for (int i = 0; i < getLength(); i++)
            {
                char c = currentText.charAt(i);

                if (Character.isDigit(c))
                    sb.append(c);
            }

            super.replace(0, getLength(), sb.toString(), null);

            isParameter = false;
        }
    }

    public boolean isParameterAllowed()
    {
        return isParameterAllowed;
    }

    public void setParameterAllowed(boolean isParameterAllowed)
    {
        this.isParameterAllowed = isParameterAllowed;
    }

    public int getDecimalPlaces()
    {
        return decimalPlaces;
    }

    public void setDecimalPlaces(int decimalPlaces)
    {
        this.decimalPlaces = decimalPlaces;
    }

    public boolean isAllowNegative()
    {
        return allowNegative;
    }

    public void setAllowNegative(boolean allowNegative)
    {
        this.allowNegative = allowNegative;
    }
}
