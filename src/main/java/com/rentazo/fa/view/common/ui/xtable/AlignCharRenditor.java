/*
 * Paints table cell text split at the first occurrence of an anchor character, so that values line
 * up on that character down a column. getTableCellRendererComponent stores the label and its
 * insets from the superclass renderer and applies the optional background. paintComponent then
 * clears the inner area and draws the text itself, so it depends on that method having run first
 * for the same cell.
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
 * Renders a table cell with its text aligned on a single character: the text before the character ends at a fixed
 * fraction of the cell width, the rest starts there. Uses a JLabel cell renderer.
 */
public class AlignCharRenditor extends XTableRenditor {
    /**
     * Background for unselected cells; null keeps the superclass color.
     */
    Color bgColor = null;
    public static final long SHOW_PCT_BAR = 0x1L; // 2^0
    public static final Color COLOR_FULLY_ALLOCATED = Color.green;
    public static final Color COLOR_UNDER_ALLOCATED = Color.yellow;
    public static final Color COLOR_OVER_ALLOCATED = Color.red;

    DecimalFormat inputAmountFormat = new DecimalFormat();

    /**
     * Anchor position as a fraction of the cell width left of the right inset.
     */
    float location;
    char ch;
    int fontHeight;
    Insets insets;
    JLabel label;

    public AlignCharRenditor(final float location, final char ch) {
        this.location = location;
        this.ch = ch;
    }

    /**
     * Puts the anchor at the right edge; ch keeps the zero char, so text normally has no split and
     * is drawn ending at the right edge.
     */
    public AlignCharRenditor(final Color bgColor) {
        this.bgColor = bgColor;
        this.location = 1.0f;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
            final boolean hasFocus, final int row, final int col) {

        final Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);

        // label and insets are updated only for JLabel components, and paintComponent reads both.
        if (c instanceof JLabel) {
            label = (JLabel) c;
            label.setHorizontalAlignment(SwingConstants.RIGHT);
            if (!isSelected && bgColor != null) {
                label.setBackground(bgColor);
            }
            insets = label.getInsets();
        }

        return c;
    }

    @Override
    protected void paintComponent(final Graphics g) {

        super.paintComponent(g);

        final int w = getSize().width;
        int h = getSize().height;

        g.setFont(label.getFont());
        g.setColor(label.getBackground());
        // Covers what super painted inside a 1-pixel edge, so only the text drawn below shows.
        g.fillRect(1, 1, w - 2, h - 2);

        fontHeight = g.getFontMetrics().getHeight();

        if (value == null || value.toString().trim().length() == 0) {
            // -- empty row, do nothing
            return;
        }

        final String cellString = value.toString();

        // -- value has some text...

        final int chPoint = cellString.indexOf(ch);

        String leftString = null;
        String rightString = null;
        // Splits: text before ch goes left of the anchor, and ch with the rest goes right. ch at
        // index 0 puts everything right. With no ch, or a lone ch, the whole text ends at the
        // anchor.
        if (chPoint > 0) {
            leftString = cellString.substring(0, chPoint);
            rightString = cellString.substring(chPoint);
        } else if (chPoint == 0 && cellString.length() > 1) {
            leftString = "";
            rightString = cellString;
        } else {

            leftString = cellString;
            rightString = leftString.length() > 0 && Character.isLetter(leftString.charAt(0)) ? "" : "";
        }

        final int cellRectHeight = getHeight() - getInsets().bottom;

        final int stringWidth = g.getFontMetrics().stringWidth(leftString);
        // Example: location 0.5, width 100 and right inset 2 give anchor 49; "12.5" split on '.'
        // draws "12" ending at 49 and ".5" starting at 49.
        final int chLocation = (int) (location * (w - insets.right));
        // baseline adjustment for Nimbus LaF
        h = (cellRectHeight + fontHeight) / 2 - 1;
        // The baseline centers the font in the height above the bottom inset, then lifts by the
        // bottom inset, one pixel less under Nimbus. Height 20, bottom inset 1 and font height 15
        // give (19 + 15) / 2 - 1 - 1 = 15, or 16 under Nimbus.
        final int fudge = LAFSettings.isNimbusLookAndFeel() ? 1 : 0;
        h -= (insets.bottom - fudge);
        g.setColor(label.getForeground());
        if (leftString != null && leftString.length() > 0) {
            g.drawString(leftString, chLocation - stringWidth, h);
        }

        if (rightString != null && rightString.length() > 0) {
            g.drawString(rightString, chLocation, h);
        }
    }
}
