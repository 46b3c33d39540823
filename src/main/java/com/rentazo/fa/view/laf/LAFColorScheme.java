package com.rentazo.fa.view.laf;

import com.rentazo.fa.view.ColorScheme;

public class LAFColorScheme
    extends ColorScheme
{
    public LAFColorScheme(ColorScheme inScheme)
    {
        super(inScheme);
    }

    /**
     * Prefixes the parent title to mark this as a theme color scheme.
     */
    @Override
    public String getTitle()
    {
        String parentStr = super.getTitle();
        return "{Theme}" + parentStr;
    }
}
