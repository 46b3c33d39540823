/*
 * Swing document model for an integer field that also accepts a parameter name introduced by '$'
 * at offset 0. insertString keeps digits, with special rules for a leading '0' or '-', or else
 * letters, digits and underscores after the tag. remove drops back to numeric mode and strips the
 * text to digits when an edit at offset 0 meets a leading '$'. isParameter is shared by the two
 * methods, and the allow flags are read on every insertion.
 */
package com.rentazo.fa.data.algoGenetics.documents;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class AGIntegerDocument extends PlainDocument
{
    boolean isParameter = false;
    boolean isParameterAllowed = true;

    char paramTagChar;

    private boolean allowNegative = false;
    private boolean allowZero = true;

    public AGIntegerDocument()
    {
        try
        {
            // Seeds "0" through PlainDocument, so it bypasses the allowZero rule in insertString.
            super.insertString(0, String.valueOf('0'), null);
        }
        catch (BadLocationException ble)
        {
        }

        paramTagChar = "$".charAt(0);
    }

    public AGIntegerDocument(boolean isParameterAllowed, boolean allowNegative)
    {
        // The flags are assigned after this() has inserted "0", so they affect only later edits.
        this();

        this.isParameterAllowed = isParameterAllowed;
        this.allowNegative = allowNegative;
    }

    public void insertString(int offs, String insertStr, AttributeSet a) throws BadLocationException
    {
        StringBuilder sb = new StringBuilder();

        int loopPos = 0;

        // See if this is designated as a parameter
        if (isParameterAllowed && insertStr.charAt(loopPos) == paramTagChar && offs == 0)
        {
            // The existing text is kept, so '$' typed before "0" gives "$0".
            sb.append(paramTagChar);
            isParameter = true;

            loopPos++;
        }

        if (isParameter)
        {
            // Nothing may go in front of the parameter tag.
            if (offs == 0 && loopPos == 0)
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
            for (int i = loopPos; i < insertStr.length(); i++)
            {
                char c = insertStr.charAt(i);

                // Only the first character of a string inserted at offset 0 follows these rules.
                // Example: with allowZero false, inserting "05" at 0 drops the '0' and keeps "5",
                // while "-5" keeps its '-' only when allowNegative is set.
                if (i == 0 && offs == 0)
                {
                    if ((c == '0' && allowZero) || (c == '-' && allowNegative))
                        sb.append(c);
                    else if (Character.isDigit(c) && c != '0')
                        sb.append(c);
                }
                else if (Character.isDigit(c))
                    sb.append(c);
            }
        }

        // Refused characters are dropped silently while the rest of the string is still inserted.
        super.insertString(offs, sb.toString(), a);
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
            // Once the tag is gone the leftover name is cut down to its digits, so "$a1b2" without
            // its "$" becomes "12", and numeric mode resumes.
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

    public boolean isAllowNegative()
    {
        return allowNegative;
    }

    public void setAllowNegative(boolean allowNegative)
    {
        this.allowNegative = allowNegative;
    }

    public boolean isAllowZero()
    {
        return allowZero;
    }

    public void setAllowZero(boolean allowZero)
    {
        this.allowZero = allowZero;
    }
}
