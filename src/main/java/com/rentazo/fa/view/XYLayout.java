/*
 * Places each child of a container at an absolute or proportional rectangle, read from the string
 * the child was added with, such as "10 20% 100 -1". addLayoutComponent parses four
 * space-separated tokens into two parallel records. One holds the numbers; the other holds how
 * each number is read: plain pixels, a percent of the inner size, or the rest of the inner size.
 * The component is stored at the same index in a third vector. layoutContainer walks the three
 * vectors together and turns each entry into bounds with calcLoc and calcCoord.
 */
package com.rentazo.fa.view;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.util.Vector;

public class XYLayout implements LayoutManager {
    /**
     * These are the codes kept in flexs for each token; getMethod picks one per token.
     */
    public final static int NORMAL = 0;
    public final static int PERCENT = 1;
    public final static int REMAINDER = -1;
    /**
     * rects, comps and flexs are parallel: index i in each belongs to the same component, so every
     * add and remove must touch all three.
     */
    private Vector<Rectangle> rects = new Vector<Rectangle>();
    private Vector<Component> comps = new Vector<Component>();
    /**
     * Rectangle is reused here as a holder of four method codes in the order x, y, width, height,
     * not as geometry.
     */
    private Vector<Rectangle> flexs = new Vector<Rectangle>();

    private boolean isPercentage(String name) {
        return (name.indexOf("%") > -1);
    }

    private boolean isRemainder(String name) {
        return (name.indexOf("-") > -1);
    }

    /**
     * A "%" anywhere in the token is checked first, so a token holding both "%" and "-" is read as
     * PERCENT.
     */
    private int getMethod(String name) {
        int retVal = NORMAL;
        if (isPercentage(name)) {
            retVal = PERCENT;
        } else if (isRemainder(name)) {
            retVal = REMAINDER;
        } // end if-else
        return retVal;
    }

    /**
     * Reads only the digits before a "%" and caps percents at 100, so "150%" gives 100 while a
     * plain "150" stays 150. A "-1" token gives -1. A token that is not a number after trimming
     * makes Integer.valueOf throw NumberFormatException, and the component is then not added.
     */
    private int getInt(String inStr) {
        int retVal = 0;

        String name = inStr.trim();

        int i = name.indexOf("%");
        if (i == -1) {
            retVal = Integer.valueOf(name.substring(0, name.length())).intValue();
        } else {
            retVal = Integer.valueOf(name.substring(0, i)).intValue();
            if (retVal > 100) {
                retVal = 100;
            } // end if
        }

        return retVal;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
        // A name with fewer than three spaces returns early, so the component is never stored and
        // layoutContainer never sizes it.
        int i = name.indexOf(" ");
        if (i == -1) {
            return;
        } // end if
        int x = getInt(name.substring(0, i));
        // A negative x or y, such as a "-1" remainder token, is refused here, so remainder only
        // takes effect for width and height.
        if (x < 0) {
            return;
        } // end if
        int xMethod = getMethod(name.substring(0, i));

        int i2 = name.indexOf(" ", i + 1);
        if (i2 == -1) {
            return;
        } // end if
        int y = getInt(name.substring(i + 1, i2));
        if (y < 0) {
            return;
        } // end if
        int yMethod = getMethod(name.substring(i + 1, i2));

        int i3 = name.indexOf(" ", i2 + 1);
        if (i3 == -1) {
            return;
        } // end if
        int x2 = getInt(name.substring(i2 + 1, i3));
        int x2Method = getMethod(name.substring(i2 + 1, i3));

        // Height takes the rest of the string, so any text after the fourth token becomes part of
        // it.
        int y2 = getInt(name.substring(i3 + 1, name.length()));
        int y2Method = getMethod(name.substring(i3 + 1, name.length()));

        // width and height hold the raw third and fourth tokens; calcCoord turns them into pixels
        // at layout time.
        rects.addElement(new Rectangle(x, y, x2, y2));
        comps.addElement(comp);
        flexs.addElement(new Rectangle(xMethod, yMethod, x2Method, y2Method));
    }

    @Override
    public void removeLayoutComponent(Component comp) {
        // indexOf gives -1 for a component that was never stored. removeElementAt(-1) then throws,
        // and the catch only prints it, leaving all three vectors unchanged.
        int i = comps.indexOf(comp);
        try {
            comps.removeElementAt(i);
            rects.removeElementAt(i);
            flexs.removeElementAt(i);
        } catch (ArrayIndexOutOfBoundsException e) {
            System.err.println("Internal Syncronyzation Error :" + e);
            e.printStackTrace();
        } // end try/catch
    }

    /**
     * Returns the largest preferred width and height among the children plus the insets. Stored
     * positions and percents are not counted, so a child placed at x = 300 does not widen the
     * result.
     */
    @Override
    public Dimension preferredLayoutSize(Container parent) {
        int xsize = 0, ysize = 0;

        for (int i = 0; i < comps.size(); i++) {
            Dimension d = comps.elementAt(i).getPreferredSize();

            if (d.width > xsize) {
                xsize = d.width;
            } // end if

            if (d.height > ysize) {
                ysize = d.height;
            } // end if
        } // end for

        Insets insets = parent.getInsets();
        return new Dimension((xsize + insets.left + insets.right), (ysize + insets.top + insets.bottom));
    }

    /**
     * Same as preferredLayoutSize, but built from each child's minimum size.
     */
    @Override
    public Dimension minimumLayoutSize(Container parent) {
        int xsize = 0, ysize = 0;

        for (int i = 0; i < comps.size(); i++) {
            Dimension d = comps.elementAt(i).getMinimumSize();

            if (d.width > xsize) {
                xsize = d.width;
            } // end if

            if (d.height > ysize) {
                ysize = d.height;
            } // end if
        } // end for

        Insets insets = parent.getInsets();
        return new Dimension((xsize + insets.left + insets.right), (ysize + insets.top + insets.bottom));
    }

    /**
     * Computes a width or height. With w = 400, "25%" gives 100, and remainder with a position of
     * 100 pixels gives 300. Percent results truncate by integer division.
     */
    private int calcCoord(int offset, int val, int method, int compSize) {
        int retVal = val;

        if (method == PERCENT) {
            retVal = (compSize * val) / 100;
        } else if (method == REMAINDER) {
            // offset is the child's position inside the inner area, so the child stretches to the
            // inner right or bottom edge.
            retVal = compSize - offset;
        } // end if-else

        return retVal;
    }

    /**
     * For plain and remainder tokens, the result is val plus the token value. For percent, it is
     * val plus that percent of compSize. With val = 10 and compSize = 400, a token of 10 gives 20
     * and "10%" gives 50.
     */
    private int calcLoc(int offset, int val, int method, int compSize) {
        int retVal = val + offset;

        if (method == PERCENT) {
            retVal = val + ((compSize * offset) / 100);
        } // end if

        return retVal;
    }

    @Override
    public void layoutContainer(Container comp) {
        Insets insets = comp.getInsets();

        // Percents and remainders are measured against this inner size, not the full container
        // size.
        int w = comp.getSize().width - (insets.left + insets.right);
        int h = comp.getSize().height - (insets.top + insets.bottom);
        int x = insets.left;
        int y = insets.top;

        // Each position is computed twice: once with the insets as base for setBounds, and once
        // with base 0 so calcCoord gets the position inside the inner area. With insets.left = 10,
        // w = 400, an x of "10%" and a width of "-1", the location is 10 + 40 = 50 and the width
        // is 400 - 40 = 360, so the child ends at the inner right edge, 410.
        for (int i = 0; i < comps.size(); i++) {
            Rectangle r = rects.elementAt(i);
            Rectangle b = flexs.elementAt(i);
            comps.elementAt(i).setBounds(
                    calcLoc(r.x, x, b.x, w),
                    calcLoc(r.y, y, b.y, h),
                    calcCoord(calcLoc(r.x, 0, b.x, w), r.width, b.width, w),
                    calcCoord(calcLoc(r.y, 0, b.y, h), r.height, b.height, h)
                    );
        } // end for
    }

}
