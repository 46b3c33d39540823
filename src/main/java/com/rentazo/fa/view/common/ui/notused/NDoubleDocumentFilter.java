/*
 * Narrows the shared number filter to double values: bounds default to the full finite double
 * range, and typed text is screened by its last character before Double.parseDouble reads it.
 */
package com.rentazo.fa.view.common.ui.notused;

import com.rentazo.fa.view.common.ui.NNumberDocumentFilter;

public class NDoubleDocumentFilter extends NNumberDocumentFilter
{
    public NDoubleDocumentFilter()
    {
        super();
    }


    public NDoubleDocumentFilter(Number min, Number max)
    {
        super(min, max);
    }


    public Number getAbsoluteMax()
    {
        return Double.valueOf(Double.MAX_VALUE);
    }


    /**
     * Negated MAX_VALUE rather than Double.MIN_VALUE, which is the smallest positive double, so
     * the lowest bound is the most negative finite double.
     */
    public Number getAbsoluteMin()
    {
        return Double.valueOf(-Double.MAX_VALUE);
    }


    /**
     * Throws NumberFormatException for refused text; for example "2.5E" is parsed as "2.5E0",
     * giving 2.5, while "2.5d" is refused.
     */
    public double parse(String currentContent) throws NumberFormatException
    {
        // reject float/double type suffixes, which parseDouble would otherwise accept
        if ((currentContent != null) && (currentContent.length() > 1))
        {
            char lastChar = currentContent.charAt(currentContent.length() - 1);

            if ((lastChar == 'f') || (lastChar == 'F') || (lastChar == 'd') || (lastChar == 'D'))
            {
                throw new NumberFormatException("Invalid user number: " + currentContent);
            }
            // a trailing exponent marker can't be parsed, so complete it with a zero exponent
            else
            {
                if (lastChar == 'E')
                {
                    currentContent = currentContent + "0";
                }
            }
        }

        return Double.parseDouble(currentContent);
    }
}
