/*
 * Paints a label's numeric text so that the decimal separator in each cell sits at the horizontal
 * centre, which lines numbers up down a column. renderString first checks the fit by laying the
 * text out through SwingUtilities.layoutCompoundLabel with the fraction digits replaced by zeros.
 * If the layout clips it, the clipped string is drawn from the left with the real digits put back.
 * Otherwise the integer part is drawn right-aligned to the midpoint and the fraction from the
 * midpoint on. getDecimalIndex picks the split position, and layout reuses static rectangles for
 * the layout call.
 */
package com.rentazo.fa.view.tm.table.resource.renderer;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class DecimalStringRenderer {


    private static final String POINT_ZERO = ".0000";

    public static void renderString(Graphics2D g2, TMRenderer renderer) {
        // With DESKTOP_HINTS null, g2 keeps its current rendering hints.
        if (TMRenderer.DESKTOP_HINTS != null) {
            g2.addRenderingHints(TMRenderer.DESKTOP_HINTS);
        }
        String leftString = "";
        String rightString = "";

        String zeroReplace = POINT_ZERO;

        Insets insets = renderer.getInsets();
        int cellRectWidth = renderer.getWidth() - (insets.left + insets.right);
        int cellRectHeight = renderer.getHeight() - (insets.top + insets.bottom);

        String display = renderer.getText();
        String testDisplay = display;

        FontMetrics metrics = renderer.getFontMetrics(renderer.getFont());

        // drawString places text by its baseline, so the first line's baseline is the top inset
        // plus the font ascent.
        int drawLocY = insets.top + metrics.getAscent();
        // 0 means no separator, which also covers a separator in first position.
        int decimalPoint = getDecimalIndex(display);

        if (decimalPoint > 0) {
            // Example: "12.345" gives decimalPoint 2 and numZero 3, so zeroReplace becomes ".000"
            // and the label temporarily holds "12.000" for measuring.
            int numZero = display.length() - (decimalPoint + 1);
            char[] chars = new char[numZero + 1];
            Arrays.fill(chars, '0');
            chars[0] = '.';
            zeroReplace = new String(chars);
            testDisplay = display.replace(display.substring(decimalPoint), zeroReplace);
            renderer.setText(testDisplay);
        }

        // The result equals the label text when it fits, and is shortened with "..." when it does
        // not.
        String clippedText = layout(renderer, metrics, cellRectWidth, cellRectHeight);

        if (!clippedText.equals(renderer.getText())) {
            char[] clipText = clippedText.toCharArray();
            char[] displayText = display.toCharArray();
            // The loop copies the real digits over the zeros, from just after the separator up to
            // the first '.' of the clipped text, where the ellipsis starts.
            for (int index = decimalPoint + 1; index < clippedText.length() && clipText[index] != '.'; index++) {
                clipText[index] = displayText[index];
            }
            clippedText = new String(clipText);
            g2.drawString(clippedText, insets.left, drawLocY);
            return;
        }

        // The text fits, so the label gets its real text back before it is split for drawing.
        renderer.setText(display);
        if (decimalPoint > 0) {
            leftString = display.substring(0, decimalPoint);
            rightString = display.substring(decimalPoint);
        } else {
            leftString = display;
        }

        int leftWidth = metrics.stringWidth(leftString);
        // Without a separator the whole text is right-aligned to the cell width. Example: width
        // 100 and "12.345" give midPoint 50, so "12" ends at x 50 and ".345" starts there.
        int midPoint = cellRectWidth;

        if (decimalPoint > 0) {
            midPoint = cellRectWidth / 2;
        }

        g2.drawString(leftString, midPoint - leftWidth, drawLocY);
        g2.drawString(rightString, midPoint, drawLocY);
    }

    /**
     * The search tries '.', then an apostrophe, then a space, then '-', and the first match wins;
     * the apostrophe and minus searches skip index 0, so a leading minus sign is not taken for a
     * separator.
     */
    private static int getDecimalIndex(String inString) {
        int index = 0;
        if (inString.length() > 0) {
            index = inString.indexOf(".");
            if (index < 0) index = inString.indexOf("'", 1);
            if (index < 0) index = inString.indexOf(" ");
            if (index < 0) index = inString.indexOf("-", 1);
            // Empty text, or text with no match, yields 0.
            if (index < 0) index = 0;
        }
        return index;
    }

    /**
     * These scratch objects are shared by all calls; layout resets the icon and text rectangles
     * before each use.
     */
    public static Rectangle paintIconR = new Rectangle();
    private static Rectangle paintTextR = new Rectangle();
    private static Rectangle paintViewR = new Rectangle();
    private static Insets paintViewInsets = new Insets(0, 0, 0, 0);

    private static String layout(JLabel label, FontMetrics fm, int width, int height) {
        // getInsets fills the supplied Insets object instead of allocating a new one.
        Insets insets = label.getInsets(paintViewInsets);

        String text = label.getText();
        Icon icon = (label.isEnabled()) ? label.getIcon() : label.getDisabledIcon();


        paintViewR.x = insets.left;
        paintViewR.y = insets.top;
        paintViewR.width = width - (insets.left + insets.right);
        paintViewR.height = height - (insets.top + insets.bottom);

        paintIconR.x = paintIconR.y = paintIconR.width = paintIconR.height = 0;
        paintTextR.x = paintTextR.y = paintTextR.width = paintTextR.height = 0;

        return layoutCL(label, fm, text, icon, paintViewR, paintIconR, paintTextR);
    }

    private static String layoutCL(
            JLabel label,
            FontMetrics fontMetrics,
            String text,
            Icon icon,
            Rectangle viewR,
            Rectangle iconR,
            Rectangle textR) {
        // Writes the computed icon and text bounds into iconR and textR, and returns the text as
        // it fits inside viewR.
        return SwingUtilities.layoutCompoundLabel(
                label,
                fontMetrics,
                text,
                icon,
                label.getVerticalAlignment(),
                label.getHorizontalAlignment(),
                label.getVerticalTextPosition(),
                label.getHorizontalTextPosition(),
                viewR,
                iconR,
                textR,
                label.getIconTextGap());
    }
}
