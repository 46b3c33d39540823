/*
 * An invisible label that takes its size from one or two other components, so a layout can reserve
 * matching space. For each axis it is asked to match, it copies the first component's size and
 * takes the larger value when a second component is given. Any axis it does not match stays at 1
 * pixel.
 */
package com.rentazo.fa.view.oe.pairsNew;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;

public class SizeMatchingComp extends JLabel {
    Component comp;
    Component comp2;
    boolean matchWidth;
    boolean matchHeight;
    /**
     * One Dimension is reused and returned by both size methods, so each call overwrites what the
     * last call returned.
     */
    Dimension dimension = new Dimension(1,1);

    public SizeMatchingComp (Component comp, boolean matchWidth, boolean matchHeight) {
        this.comp = comp;
        this.matchWidth = matchWidth;
        this.matchHeight = matchHeight;
    }

    public SizeMatchingComp (Component comp1,Component comp2, boolean matchWidth, boolean matchHeight) {
        this.comp = comp1;
        this.comp2 = comp2;
        this.matchWidth = matchWidth;
        this.matchHeight = matchHeight;
    }

    /**
     * Example: comp is 80x20, comp2 is 100x15, matchWidth is true and matchHeight is false. The
     * width becomes 80 and then 100, and the height stays 1.
     */
    public Dimension getPreferredSize () {
        Dimension dim = dimension;
        dim.height = 1;
        dim.width = 1;

        Dimension dim1 = comp.getPreferredSize();
        if (matchHeight) dim.height = dim1.height;
        if (matchWidth) dim.width = dim1.width;

        if (comp2!=null){
            Dimension dim2 = comp2.getPreferredSize();
            if (matchHeight && dim2.height > dim.height) dim.height = dim2.height;
            if (matchWidth && dim2.width > dim.width) dim.width = dim2.width;
        }

        return dim;
    }

    public Dimension getMinimumSize () {
        Dimension dim = dimension;
        dim.height = 1;
        dim.width = 1;

        Dimension dim1 = comp.getMinimumSize();
        if (matchHeight) dim.height = dim1.height;
        if (matchWidth) dim.width = dim1.width;

        if (comp2!=null){
            Dimension dim2 = comp2.getMinimumSize();
            if (matchHeight && dim2.height > dim.height) dim.height = dim2.height;
            if (matchWidth && dim2.width > dim.width) dim.width = dim2.width;
        }

        return dim;
    }

    /**
     * Paints nothing, so the label only takes up space.
     */
    public void paint (Graphics g) {}
}
