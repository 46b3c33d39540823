/*
 * Swing document model that keeps a 12-hour time in the fixed form "hh:mm am" and edits it in
 * place, or switches to a parameter name after a '$'. insertString handles only the first
 * character of the inserted string. For a time edit it rebuilds the whole text, then moves the
 * linked field's caret and recurses with the rest of the string. In time mode remove deletes
 * nothing and only moves the caret, while in parameter mode it keeps the leading '$'.
 */
package com.rentazo.fa.data.algoGenetics.documents;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class AGTimeDocument extends PlainDocument
{
    /**
     * After each accepted character, setCaretPosition is called on this field.
     */
    private JTextField textField;

    /**
     * The hour sits at positions 0-1, the minutes at 3-4 and the 'a' or 'p' at 6, and the edit
     * cases read these fixed indexes.
     */
    private static final String STARTING_VALUE = "12:00 am";

    boolean isParameter = false;

    public AGTimeDocument(JTextField textField)
    {
        this.textField = textField;
        try
        {
            super.insertString(0, STARTING_VALUE, null);
        }
        catch (BadLocationException ble)
        {
        }
    }

    public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
    {
        // Each call consumes only this character; the rest of the string is handled by the
        // recursive call at the end.
        char c = str.charAt(0);

        int nextCaretPos = -1;

        if (c == '$')
        {
            // A '$' toggles the mode: it starts a parameter when none exists or only the '$' is left
            // at offset 0, and otherwise resets to STARTING_VALUE.
            if (getText().indexOf('$') == -1 || (offs == 0 && getLength() == 1))
            {
                super.remove(0, getLength());
                super.insertString(0, String.valueOf('$'), a);

                isParameter = true;

                // The caret goes right after the tag, and the old time text is discarded.
                nextCaretPos = 1;
            }
            else
            {
                super.remove(0, getLength());
                super.insertString(0, STARTING_VALUE, a);

                isParameter = false;

                nextCaretPos = 0;
            }
        }
        else
        {
            if (isParameter)
            {
                // Parameter characters are inserted one at a time anywhere after the '$' at offset
                // 0.
                if ((Character.isLetterOrDigit(c) || c == '_') && offs != 0)
                {
                    super.insertString(offs, String.valueOf(c), a);
                    nextCaretPos = offs + 1;
                }
            }
            else if (offs >= 0 && offs <= 4 && Character.isDigit(c))
            {
                // Offset 2 holds the colon, so a digit typed there goes to the tens place of the
                // minutes.
                if (offs == 2)
                    offs = 3;

                char bigHour = getText().charAt(0);
                char smallHour = getText().charAt(1);
                char bigMinute = getText().charAt(3);
                char smallMinute = getText().charAt(4);
                char amPM = getText().charAt(6);

                String s;

                switch (offs)
                {
                    case 0:
                        // Example: typing '5' at 0 on "12:00 am" gives "05:00 am" and jumps the
                        // caret to the minutes, since no hour starts with 5.
                        if (c > '1')
                        {
                            bigHour = '0';
                            smallHour = c;

                            nextCaretPos = 3;
                        }
                        else if (c == '1')
                        {
                            // A leading 1 allows only 10 to 12, so typing '1' over "09" gives
                            // "12".
                            bigHour = c;
                            if (smallHour > '2')
                                smallHour = '2';

                            nextCaretPos = 1;
                        }
                        else
                        {
                            bigHour = c;
                            // A leading 0 turns "00" into "01".
                            if (smallHour == '0')
                                smallHour = '1';
                            nextCaretPos = 1;
                        }
                        break;

                    case 1:
                        // Example: typing '7' at 1 on "12:00 am" gives "07:00 am".
                        smallHour = c;
                        // Max hour size is 12
                        if (smallHour > '2')
                            bigHour = '0';

                        nextCaretPos = 3;
                        break;

                    case 3:
                        // The tens of the minutes is capped, so '8' typed at offset 3 stores 5.
                        if (c > '5')
                            c = '5';

                        bigMinute = c;

                        nextCaretPos = 4;
                        break;

                    case 4:
                        smallMinute = c;
                        nextCaretPos = 5;
                        break;
                }

                // Rebuilt from its parts, so the colon, the space and the trailing 'm' stay in
                // place whatever digits changed.
                s = String.valueOf(bigHour) + smallHour + ':' + bigMinute + smallMinute + ' ' + amPM + 'm';

                super.remove(0, getLength());
                super.insertString(0, s, a);
            }
            else if (Character.toUpperCase(c) == 'A' || Character.toUpperCase(c) == 'P')
            {
                // Could check to see if existing text has a 'a' type character
                String s = getText().substring(0, 6) + c + 'm';

                // Keeps the first six characters "hh:mm " and replaces the marker with the typed
                // letter, in the case it was typed, followed by 'm'.
                super.remove(0, getLength());
                super.insertString(0, s, a);

                nextCaretPos = offs;
            }
        }

        // Ignored characters, such as digits past offset 4 or other letters, leave nextCaretPos at
        // -1, so the caret does not move.
        if (nextCaretPos != -1)
            textField.setCaretPosition(nextCaretPos);

        // The next char goes at offs + 1 (at most the text end), and offs was moved past the colon
        // above, so pasting "0930" at 0 gives "09:30 am".
        if (str.length() > 1)
            insertString(Math.min(offs + 1, getLength()), str.substring(1), a);
    }

    private String getText() throws BadLocationException
    {
        return getText(0, getLength());
    }

    /**
     * In time mode nothing is removed and the caret moves to offs, so the next digit typed
     * replaces that position.
     */
    public void remove(int offs, int len) throws BadLocationException
    {
        if (isParameter)
        {
            // At offset 0 the '$' is skipped: a two-character removal from 0 deletes only the
            // second character, and a one-character removal deletes nothing.
            if (offs != 0)
                super.remove(offs, len);
            else if (len > 1)
            {
                super.remove(offs + 1, len - 1);
                // Puts the caret right after the '$'.
                textField.select(1, 1);
            }
        }
        else
            textField.setCaretPosition(offs);
    }
}
