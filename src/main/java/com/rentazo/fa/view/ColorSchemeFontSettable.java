package com.rentazo.fa.view;

import java.awt.Font;

/**
 * Implemented by windows whose color scheme and font can be set.
 */

public interface ColorSchemeFontSettable extends ColorSchemePreviewListener
{
    public void setCurrentColorScheme(ColorScheme inCS);

    /**
     * Same signatures as Component.setFont and getFont, so Component subclasses already satisfy
     * them.
     */
    public void setFont(java.awt.Font newFont);

    public ILFrame getParentILFrame();

    public Font getFont();

    public ColorScheme getCurrentColorScheme();

    public String getWindowName();
}
