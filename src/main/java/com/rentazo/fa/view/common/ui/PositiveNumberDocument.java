package com.rentazo.fa.view.common.ui;

import com.rentazo.fa.view.InvalidCharListener;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * A document that creates a NON-NEGATIVE DECIMAL number, i.e. NO NEGATIVE (-) sign, and will allow fractional values
 */
public class PositiveNumberDocument
        extends PlainDocument
{

    /** The list of listeners notified when invalid characters (non-numeric) are pressed */
    private List<InvalidCharListener> listenerList = new ArrayList<InvalidCharListener>();

    /**
     * Constuctor
     */
    public PositiveNumberDocument()
    {
        super();
    }

    /**
     * Constructs the document with the specified handler for invalid characters
     * @param invalidCharListener listener that notifies the client of an alphabetic character that has been entered
     */
    public PositiveNumberDocument(InvalidCharListener invalidCharListener)
    {
        this();
        this.addInvalidCharListener(invalidCharListener);
    }

    /**
     * Adds the object specified by the parameter to the internally maintained collection of listeners
     */
    public void addInvalidCharListener(InvalidCharListener listener)
    {
        // Locked to match the iteration in insertString, which holds the same lock.
        synchronized (listenerList)
        {
            listenerList.add(listener);
        }
    }

    /**
     * Removes the replaced range and inserts the new text through insertString so that it is filtered.
     */
    public void replace(int offset, int length, String str, AttributeSet a) throws BadLocationException
    {
        // Removing first means the dot check in insertString sees the document without the
        // replaced range, so replacing "1.5" with "2.5" keeps its dot.
        remove(offset, length);
        insertString(offset, str, a);
    }

    /**
     * Iterates through original string, and only appends either digits '0-9'
     * or a single period (or a single decimal point) from given string.
     *
     * @param offset The offset into the document to insert the content. This value must be >= 0.
     * @param str string to append to document
     * @param attributes attributes of the inserted text
     * @throws BadLocationException   if the given insert position is not a valid position within the document
     */
    public void insertString(int offset, String str, AttributeSet attributes) throws BadLocationException
    {
        if (str == null)
        {
            return;
        }
        String textString = getText(0, getLength());
        // At most one '.' in the whole document: a dot is accepted only if none exists yet,
        // including earlier in this string; inserting "1.2.3" into an empty field gives "1.23".
        boolean containsDotAlready = textString.contains(".");
        StringBuilder fullNumStringBuilder = new StringBuilder();
        for (int i = 0; i < str.length(); i++)
        {
            char chr = str.charAt(i);
            if (Character.isDigit(chr))
            {
                fullNumStringBuilder.append(chr);
            } else if (chr == '.' && !containsDotAlready)
            {
                fullNumStringBuilder.append(chr);
                containsDotAlready = true;
            } else
            {
                // Everything else, including '-' and a second '.', is dropped and reported to the
                // listeners.
                synchronized (listenerList)
                {
                    for (InvalidCharListener listener : listenerList)
                    {
                        listener.notifyInvalidChar(str, chr);
                    }
                }
            }
        }

        super.insertString(offset, fullNumStringBuilder.toString(), attributes);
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
