/*
 * Paints table cell text in up to three pieces placed against two anchor characters, so that
 * values line up on both down a column. getTableCellRendererComponent stores the label and its
 * insets. paintComponent clears the inner area and draws the pieces itself from that stored state.
 * Any exception while painting is printed, and the remaining drawing is skipped.
 */
package com.rentazo.fa.view.common.ui.xtable;

import com.rentazo.fa.view.laf.LAFSettings;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Renders a table cell with its text aligned on two characters, each placed at a fixed fraction of the cell width.
 * Uses a JLabel cell renderer.
 */
public class AlignTwoCharsRenditor extends XTableRenditor {
    Color bgColor = null;
    public static final long SHOW_PCT_BAR = 0x1L; // 2^0
    public static final Color COLOR_FULLY_ALLOCATED = Color.green;
    public static final Color COLOR_UNDER_ALLOCATED = Color.yellow;
    public static final Color COLOR_OVER_ALLOCATED = Color.red;

    DecimalFormat inputAmountFormat = new DecimalFormat();

    /**
     * Each location is a fraction of the width left of the right inset; location1 anchors ch1 and
     * location2 anchors ch2.
     */
    float location1;
    char ch1;
    float location2;
    char ch2;
    int fontHeight;
    Insets insets;
    JLabel label;

    public AlignTwoCharsRenditor(final float location1, final char ch1, final float location2, final char ch2) {
        this.location1 = location1;
        this.ch1 = ch1;
        this.location2 = location2;
        this.ch2 = ch2;
    }

    /**
     * Puts anchor 1 at the right edge; location2, ch1 and ch2 keep their zero defaults, so text
     * normally has no split and ends at the right edge.
     */
    public AlignTwoCharsRenditor(final Color bgColor) {
        this.bgColor = bgColor;
        this.location1 = 1.0f;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int col) {

        // The cast requires the superclass component to be a JLabel; any other type throws here.
        label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
        label.setHorizontalAlignment(SwingConstants.RIGHT);
        if (!isSelected && bgColor != null) {
            label.setBackground(bgColor);
        }
        insets = label.getInsets();

        return label;
    }

    @Override
    protected void paintComponent(final Graphics g) {

        super.paintComponent(g);

        try {
            final int w = getSize().width;
            int h = getSize().height;

            g.setFont(label.getFont());
            g.setColor(label.getBackground());
            // Covers what super painted inside a 1-pixel edge, leaving only the pieces drawn
            // below.
            g.fillRect(1, 1, w - 2, h - 2);

            fontHeight = g.getFontMetrics().getHeight();

            if (value == null || value.toString().trim().length() == 0) {
                // -- empty row, do nothing
                return;
            }

            final String cellString = value.toString();

            // -- value has some text...

            final int chPoint1 = cellString.indexOf(ch1);
            final int chPoint2 = cellString.indexOf(ch2);

            String leftString = null;
            String middleString = null;
            String rightString = null;
            // The middle piece runs from ch1 up to ch2, or to the end of the text when ch2 is
            // absent.
            final int middleEnd = chPoint2 < 0 ? cellString.length() : chPoint2;
            // Example with ch1 '.' and ch2 'x': "1.25x3" gives left "1", middle ".25" and right
            // "x3"; ".5x2" gives an empty left and middle ".5".
            if (chPoint1 == 0) {
                leftString = "";
                middleString = cellString.substring(0, middleEnd);
            } else if (chPoint1 > 0) {
                leftString = cellString.substring(0, chPoint1);
                middleString = cellString.substring(chPoint1, middleEnd);
            } else {
                // Without ch1, the text before ch2 (or the whole text) is the left part, ending at chLocation1.
                leftString = chPoint2 > 0 ? cellString.substring(0, chPoint2) : cellString;
            }

            // ch2 at index 0 yields no right piece.
            if (chPoint2 > 0) {
                rightString = cellString.substring(chPoint2);
            }

            final int cellRectHeight = getHeight() - getInsets().bottom;

            final int stringWidth = g.getFontMetrics().stringWidth(leftString);
            // The left piece is right-aligned to end at chLocation1, and the middle piece starts
            // there.
            final int chLocation1 = (int) (location1 * (w - insets.right));
            // baseline adjustment for Nimbus LaF
            h = (cellRectHeight + fontHeight) / 2 - 1;
            // The baseline is centered in the height above the bottom inset, then raised by the
            // bottom inset, one pixel less under Nimbus.
            final int fudge = LAFSettings.isNimbusLookAndFeel() ? 1 : 0;
            h -= (insets.bottom - fudge);
            g.setColor(label.getForeground());
            if (leftString != null && leftString.length() > 0) {
                g.drawString(leftString, chLocation1 - stringWidth, h);
            }
            if (middleString != null && middleString.length() > 0) {
                g.drawString(middleString, chLocation1, h);
            }

            // Example: location2 0.8 on width 100 with right inset 2 starts the right piece at 78.
            final int chLocation2 = (int) (location2 * (w - insets.right));
            if (rightString != null && rightString.length() > 0) {
                g.drawString(rightString, chLocation2, h);
            }

        } catch (final Exception e) {
            // Exceptions, for instance from substring on unexpected text, are only printed; the
            // cell keeps whatever was drawn so far.
            e.printStackTrace();
        }
    }
}
