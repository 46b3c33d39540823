/*
 * Offers the shared number text field's constructors with double bounds, boxing each min and max
 * as a Double, and installs a double-parsing document filter.
 */
package com.rentazo.fa.view.common.ui.notused;

import com.rentazo.fa.view.common.ui.NNumberDocumentFilter;
import com.rentazo.fa.view.common.ui.NNumberTextField;

public class NDoubleTextField extends NNumberTextField
{
    public NDoubleTextField()
    {
        super();
    }


    public NDoubleTextField(double min, double max)
    {
        super(Double.valueOf(min), Double.valueOf(max));
    }


    public NDoubleTextField(String s)
    {
        super(s);
    }


    public NDoubleTextField(String s, double min, double max)
    {
        super(s, Double.valueOf(min), Double.valueOf(max));
    }


    public NDoubleTextField(int cols)
    {
        super(cols);
    }


    public NDoubleTextField(int cols, double min, double max)
    {
        super(cols, Double.valueOf(min), Double.valueOf(max));
    }


    /**
     * The filter is built with its no-argument constructor; the min and max given to this field's
     * constructors go only to the superclass constructor.
     */
    protected NNumberDocumentFilter createDocumentFilter()
    {
        return new NDoubleDocumentFilter();
    }
}
