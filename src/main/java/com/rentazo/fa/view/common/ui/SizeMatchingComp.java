/*
 * An invisible label whose preferred and minimum sizes copy one or two other components along the
 * chosen axes, so it can reserve the same space in a layout; paint draws nothing.
 */
package com.rentazo.fa.view.common.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;

public class SizeMatchingComp extends JLabel
{
    Component comp;

    Component comp2;

    boolean matchWidth;

    boolean matchHeight;

    /**
     * Shared result object: every size query overwrites and returns this same instance, so a value
     * a caller keeps changes on the next query.
     */
    Dimension dimension = new Dimension(1, 1);

    public SizeMatchingComp(Component comp, boolean matchWidth, boolean matchHeight)
    {
        this.comp = comp;
        this.matchWidth = matchWidth;
        this.matchHeight = matchHeight;
    }

    public SizeMatchingComp(Component comp,Component comp2, boolean matchWidth, boolean matchHeight)
    {
        this.comp = comp;
        this.comp2 = comp2;
        this.matchWidth = matchWidth;
        this.matchHeight = matchHeight;
    }

    /**
     * Unmatched axes stay at 1, and matched axes take comp's size, raised to comp2's when that is
     * larger. Example: with comp at 80x20, comp2 at 100x15 and only width matched, the result is
     * 100x1.
     */
    public Dimension getPreferredSize()
    {
        Dimension dim = dimension;
        dim.height = dim.width = 1;
        Dimension dim1 = comp.getPreferredSize();
        if (matchHeight)
            dim.height = dim1.height;
        if (matchWidth)
            dim.width = dim1.width;
        if (comp2 != null)
        {
            Dimension dim2 = comp2.getPreferredSize();
            if (matchHeight && dim2.height > dim.height)
                dim.height =dim2.height;
            if (matchWidth && dim2.width > dim.width)
                dim.width = dim2.width;
        }
        return dim;
    }

    /**
     * Applies the same rule as getPreferredSize, but to the minimum sizes.
     */
    public Dimension getMinimumSize()
    {
        Dimension dim = dimension;
        dim.height = dim.width = 1;
        Dimension dim1 = comp.getMinimumSize();
        if (matchHeight)
            dim.height = dim1.height;
        if (matchWidth)
            dim.width = dim1.width;
        if (comp2 != null)
        {
            Dimension dim2 = comp2.getMinimumSize();
            if (matchHeight && dim2.height > dim.height)
                dim.height =dim2.height;
            if (matchWidth && dim2.width > dim.width)
                dim.width = dim2.width;
        }
        return dim;
    }

    public void paint(Graphics g)
    {
    }
}
