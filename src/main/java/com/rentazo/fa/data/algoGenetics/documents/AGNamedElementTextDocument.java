/*
 * Swing document model for a name field that refuses a whole insertion if, while the restriction
 * is on, it holds any character other than a letter, digit, '_', ' ' or '-', or if it would pass
 * the length limit. Otherwise it uppercases the text and turns spaces into underscores, as
 * configured.
 */
package com.rentazo.fa.data.algoGenetics.documents;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class AGNamedElementTextDocument extends PlainDocument
{
    private int maximumLength;
    private boolean isUpperCase = true;
    private boolean isSpacesUnderscores = true;
    private boolean isRestrictAllowedChars = true;

    public AGNamedElementTextDocument(int maximumLength)
    {
        this(maximumLength, true, true, true);
    }

    public AGNamedElementTextDocument(int maximumLength,
                                      boolean isUpperCase,
                                      boolean isSpacesUnderscores,
                                      boolean isRestrictAllowedChars)
    {
        this.maximumLength = maximumLength;
        this.isUpperCase = isUpperCase;
        this.isSpacesUnderscores = isSpacesUnderscores;
        this.isRestrictAllowedChars = isRestrictAllowedChars;
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {
        if (str == null)
        {
            return;
        }
        else if (isRestrictAllowedChars)
        {
            for (int i = 0; i < str.length(); i++)
            {
                char c = str.charAt(i);

                // A single bad character rejects the whole string instead of being filtered out.
                if (!Character.isLetterOrDigit(c) && ((c != '_') && (c != ' ') && (c != '-')))
                    return;
            }
        }

        // The limit is checked against the whole string, which is never truncated: with
        // maximumLength 10 and 8 characters present, pasting "abc" (11) inserts nothing.
        if ((getLength() + str.length()) <= maximumLength)
        {
            if (isUpperCase)
                str = str.toUpperCase();

            // Runs after the character check, so a space allowed there is stored as '_'.
            if (isSpacesUnderscores)
                str = str.replace(" ", "_");

            super.insertString(offs, str, a);
        }
    }
}
