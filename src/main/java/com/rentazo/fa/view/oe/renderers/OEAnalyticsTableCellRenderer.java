/*
 * Draws analytics values according to their transaction type. Type 40997 goes through the parent
 * double drawing. Types 40998 and 41000 are formatted with OEFieldLong's current pattern and drawn
 * right-aligned. Any other type, and any non-analytics value, is drawn as its toString text. Each
 * thread keeps its own DecimalFormat and the pattern is reapplied before every use, so a pattern
 * change takes effect on the next draw.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.analytics.AnalyticsField;
import com.rentazo.fa.data.oe.OEFieldLong;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.text.DecimalFormat;

public class OEAnalyticsTableCellRenderer extends DoubleOETableCellRenderer {

    /**
     * One formatter per thread, so applying a pattern in one thread cannot change another thread's
     * output.
     */
    private static ThreadLocal<DecimalFormat> formatterPerThread = new ThreadLocal<DecimalFormat>() {
        @Override
        public DecimalFormat initialValue(){
            final DecimalFormat format = new StrictRoundDecimalFormat();
            format.setMaximumFractionDigits(0);
            return format;
        }};

    @Override
    public void drawString(final Graphics g) {
        if (theCellObject instanceof AnalyticsField) {
            String  patternString = null;
            final AnalyticsField analyticsField = (AnalyticsField ) theCellObject;
            final int transType = analyticsField.getTransType();
            switch (transType) {
            case 40997:
                super.drawString(g);
                return;
            case 40998:
            case 41000:
                // 40998 falls through to share this assignment with 41000.
                patternString = OEFieldLong.getCurrentPattern();
            default:
                 break;
            }

            // The pattern is null for every other type, and also when the current pattern itself
            // is null; those values are drawn as plain text.
            if (null != patternString){
                final DecimalFormat formatter =  formatterPerThread.get();
                formatter.applyPattern(patternString);
                final String displayString = formatter.format(analyticsField.getValue());
                drawLong(g, displayString);
            }
            else {
                final String displayString = theCellObject.toString();
                drawString(g, displayString);
            }
        } else{
            // Requires theCellObject to be non-null, since toString is called on it directly.
            final String displayString = theCellObject.toString();
            drawString(g, displayString);
        }
    }

    /**
     * Text is black when the cell has focus and is editable, otherwise in the foreground color;
     * placement is right-aligned with a 2-pixel margin or at x = 2.
     */
    public void drawString(Graphics g, final String cellString) {
        final int yPosition = getDrawStringYPos();
        if (cellString != null) {
            if (hasFocus && isEditable) {
                g.setColor(Color.black);
            } else {
                g.setColor(colors.fgColor);
            }
            if (isRightJustify()) {
                final int cellRectWidth = getWidth();
                final int stringWidth = fontMetrics.stringWidth(cellString);
                g.drawString(cellString, (cellRectWidth - stringWidth - 2), yPosition);
            } else {
                g.drawString(cellString, 2, yPosition);
            }
        }
    }

 
    /**
     * Always right-aligned and in the foreground color, whatever the focus or justification.
     * Example: width 120, right inset 4 and text 50 wide put the text at x = 64. A
     * NullPointerException while measuring or drawing skips the text instead of failing the paint.
     */
    public void drawLong(Graphics g, final String cellString) {
        final Insets insets = getInsets();
        final int cellRectWidth = (getWidth() - insets.right);

        final int yPosition = getDrawStringYPos();
        try {
            if (cellString != null) {
                final int stringWidth = fontMetrics.stringWidth(cellString);
                g.setColor(colors.fgColor);
                g.drawString(cellString, (cellRectWidth - stringWidth - 2), yPosition);
            }
        } catch (final NullPointerException inNullPointerException) {
            // ignore - just don't draw the string if there is an error
        }
    }
}
