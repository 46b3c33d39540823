/*
 * Validates each insertion by building the full text it would produce and parsing it; the bounds
 * are stored as doubles and default to the full finite range.
 */
package com.rentazo.fa.view.common.ui.notused;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Accepts an insertion only if the resulting text parses as a double in [min, max], or, with a
 * positive min, from 0 up to min as partial input. Rejected insertions are dropped without notice.
 * Removals are not checked.
 */
public class NNumberRangeDocument extends PlainDocument
{
    protected double min = -Double.MAX_VALUE;
    protected double max = Double.MAX_VALUE;

    public NNumberRangeDocument()
    {
        super();
    }


    public NNumberRangeDocument(Number min, Number max)
    {
        super();

        this.setMin(min);
        this.setMax(max);
    }


    public void setMax(Number max)
    {
        double proposedMax = max.doubleValue();

        if (proposedMax <= Double.MAX_VALUE)
        {
            this.max = proposedMax;
        }
    }


    public void setMin(Number min)
    {
        double proposedMin = min.doubleValue();

        if (proposedMin >= Long.MIN_VALUE)
        {
            this.min = proposedMin;
        }
    }


    /**
     * The candidate is the current text with str spliced in at offs; a lone "-" passes only while
     * min is negative, and empty text always passes, so a negative number can be started.
     */
    public void insertString(int offs, String str, AttributeSet attributes) throws BadLocationException
    {
        int len = getLength();
        String currentContent = getText(0, len);
        String beforeOffset = currentContent.substring(0, offs);
        String afterOffset = currentContent.substring(offs, len);

        if (str == null)
        {
            str = "";
        }

        String proposedValue = beforeOffset + str + afterOffset;

        try
        {
            if ( ("-".equals(proposedValue) && (min < 0))
                 || ("".equals(proposedValue)) )
            {
                super.insertString(offs, str, attributes);
            }
            else
            {
                double proposed = Double.parseDouble(proposedValue);
                System.out.println("min= " + min + " max= " + max);

                // With min 10 and max 50, typing "3" gives 3, which passes because min is positive
                // and 3 ≥ 0, so "35" can follow; "60" fails the max test and is dropped.
                if ( (proposed <= max) && (proposed >= min || (min > 0 && proposed >= 0)) )
                {
                    super.insertString(offs, str, attributes);
                }
            }
        }
        catch(NumberFormatException e)
        {
        }
    }
}
