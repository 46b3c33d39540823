/*
 * Hands listeners the edited scheme itself, beside the source that posted the change. The
 * reference is set once at construction and is not checked for null.
 */
package com.rentazo.fa.event;

import com.rentazo.fa.view.ColorScheme;

import java.util.EventObject;

/**
 * A color scheme was edited; posted as "ColorSchemeChanged".
 */
public class ColorSchemeChanged extends EventObject
{

    private final ColorScheme colorScheme;

    public ColorSchemeChanged(Object source, ColorScheme colorScheme)
    {
        super(source);
        this.colorScheme = colorScheme;
    }

    public ColorScheme getColorScheme()
    {
        return colorScheme;
    }
}
