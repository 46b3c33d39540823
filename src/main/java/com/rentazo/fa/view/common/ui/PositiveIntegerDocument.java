package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.view.InvalidCharListener;
import com.rentazo.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that creates a NON-NEGATIVE NON-DECIMAL integer
 * Also allowing for a numeric + k or numeric + m format, which will force a 000 concatenation event if the
 * prefix number > 0 (i.e. 4k -> 4000)
 * Only numeric keys are allowed, as well as custom-defined non-numeric keys added via addCharacter
 */
public class PositiveIntegerDocument
        extends PlainDocument
{

    /** The list of listeners notified when invalid characters (non-numeric) are pressed */
    private List<InvalidCharListener> listenerList = new ArrayList<InvalidCharListener>();

    /** true iff numbers should be extended (if containing K or M code) **/
    private boolean extendSizes;

    /** A list of characters that, when pressed, are allowed into the text field */
    private List<Character> validCharacters = new CopyOnWriteArrayList<Character>();

    /**
     * Constructs the document with the specified handler for invalid characters
     *
     * @param invalidCharListener listener that notifies the client of an alphabetic character that has been
     * entered
     * @param extendSizes true iff multipliers (K, M) should be allowed for adding extra amounts of zeros
     * to a field
     */
    public PositiveIntegerDocument(InvalidCharListener invalidCharListener, boolean extendSizes)
    {
        // extendSizes is set after this(), so the no-argument constructor leaves K/M expansion
        // off.
        this();
        this.extendSizes = extendSizes;
        this.addInvalidCharListener(invalidCharListener);
    }

    /**
     * Adds the object specified by the parameter to the internally maintained collection of listeners who
     * are notified when an invalid char is received
     *
     * @param listener listener who will be notified of an invalid char
     */
    public void addInvalidCharListener(InvalidCharListener listener)
    {
        // Locked because getCleanString iterates the same list under this lock; ArrayList itself
        // is not thread-safe.
        synchronized (listenerList)
        {
            listenerList.add(listener);
        }
    }

    /**
     * Constructs the document
     */
    public PositiveIntegerDocument()
    {
        super();
    }

    /**
     * Adds the specified character to the list of valid characters that should be allowed into the text field
     *
     * @param ch char to add to valid characters
     */
    public void addCharacter(char ch)
    {
        // Duplicates are kept; removeCharacter drops one occurrence per call.
        validCharacters.add(ch);
    }

    /**
     * Removes the specified character from the list of valid characters that should be allowed into the text field
     *
     * @param ch char to remove from valid characters
     */
    public void removeCharacter(char ch)
    {
        // Boxing selects List.remove(Object); a bare char would widen to int and remove by index.
        validCharacters.remove(Character.valueOf(ch));
    }

    /**
     * Inserts a character into the text field
     *
     * @param offset location to insert character
     * @param str string to insert
     * @param a attributes of the inserted text
     * @throws BadLocationException if the offset cannot be determined from the text buffer
     */
    public void insertString(int offset, String str, AttributeSet a)
            throws
            BadLocationException
    {
        // An input made only of rejected characters becomes empty, and an empty insert leaves the
        // document unchanged.
        str = getCleanString(offset, str);
        super.insertString(offset, str, a);
    }

    /**
     * Overrides PlainDocument.replace to filter the replacement text
     *
     * @param offset The first character of the text to be replaced
     * @param length The length of the text to be replaced
     * @param text A string representing the text to insert into the document.
     * @param a An attribute set specifying formatting of the text
     * @throws BadLocationException if the offset cannot be determined from the text buffer
     */
    public void replace(int offset, int length, String text, AttributeSet a)
            throws
            BadLocationException
    {
        text = text == null ? null : getCleanString(offset, text);
        super.replace(offset, length, text, a);
    }

    /**
     * Iterates through original string, and only appends digits from given string
     * Invalid characters are dropped and reported to the listeners
     *
     * @param start offset at which the string is inserted
     * @param str original string being validated
     * @return validated and 'cleaned' string
     */
    private String getCleanString(int start, String str)
    {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < str.length(); i++)
        {
            char chr = str.charAt(i);
            if (Character.isDigit(chr))
            {
                stringBuilder.append(chr);
            } else if ((chr == 'k' || chr == 'K' || chr == 'm' || chr == 'M') && extendSizes)
            {
                //if the text before the insert point is a positive number, then extend it with 000s
                try
                {
                    // Only document text before the insert point counts, not digits earlier in the
                    // same string; e.g. with "4" in the field, typing 'k' at offset 1 gives
                    // "4000".
                    String text = getText(0, start);    //get text before the insert point
                    int num = Util.parseInt(text);
                    if (num > 0)
                    {
                        // A zero or unparseable prefix drops the letter without appending anything
                        // or notifying listeners.
                        stringBuilder.append("000");
                    }
                } catch (BadLocationException e)
                {
                    e.printStackTrace();
                } catch (NumberFormatException e)
                {
                    //the prefix is not a number, so nothing is appended
                }
            } else
            {
                // Characters in validCharacters are never appended; they are only exempt from
                // listener notification.
                if (!validCharacters.contains(chr))
                {
                    synchronized (listenerList)
                    {
                        for (InvalidCharListener listener : listenerList)
                        {
                            // Each listener gets the whole inserted string plus the rejected
                            // character, once per rejected character.
                            listener.notifyInvalidChar(str, chr);
                        }
                    }
                }
            }
        }

        str = stringBuilder.toString();
        return str;
    }

    /**
     * Clears the listener list when the object is collected
     *
     * @throws Throwable if an error needs to be reported to the garbage collector
     */
    protected void finalize()
            throws
            Throwable
    {
        synchronized (listenerList)
        {
            listenerList.clear();
        }
        super.finalize();
    }

}
