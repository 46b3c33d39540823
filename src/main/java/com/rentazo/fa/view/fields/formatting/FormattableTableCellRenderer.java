package com.rentazo.fa.view.fields.formatting;

import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.fields.AlignmentHint;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.table.DefaultTableCellRenderer;

public abstract class FormattableTableCellRenderer extends DefaultTableCellRenderer {

    public final static int TEXT_INSET = 2;

    /**
     * Reused by getInsets so each call fills this object instead of allocating new Insets.
     */
    private Insets formattedPerformanceInsets = new Insets(0, 0, 0, 0);

    protected FieldFormattingHints getFormattingHints(int column, FormattingHintable hintable) {
        return (hintable == null) ? null : hintable.getFormattingHints(column);
    }

    /**
     * All alignment math reads the width through here, so a subclass override changes every mode.
     */
    protected int getCellWidth() {
        return getWidth();
    }

    protected int getAlignmentXPos(AlignmentHint alignment, Graphics2D g2d, FontMetrics fontMetrics, int cellValueSize,
            int wholeNumberWidth) {
        return getAlignmentXPos(alignment, g2d, fontMetrics, cellValueSize, wholeNumberWidth, true);
    }

    /**
     * x position of the cell text for the given alignment
     * 
     * @param alignment
     *            mode of Alignment (left, right, center, decimal)
     * @param g2d
     *            current Graphics2D object
     * @param fontMetrics
     *            font metrics for the current Graphics object
     * @param cellValueSize
     *            width in pixels of the current cell String value that will be drawn in the cell
     * @param wholeNumberWidth
     *            width in pixels of the whole-number part of the cell value
     * @param includeInsets
     *            whether the cell insets and the text inset are taken into account
     * @return x position of start of text drawn for current alignment
     */
    protected int getAlignmentXPos(AlignmentHint alignment, Graphics2D g2d, FontMetrics fontMetrics, int cellValueSize,
            int wholeNumberWidth, boolean includeInsets) {
        int cellRectWidth = getCellWidth();

        if (includeInsets) {
            Insets insets = getInsets(formattedPerformanceInsets);
            cellRectWidth -= insets.left + insets.right;
        }

        // The text inset is applied only together with the cell insets.
        int textInset = ((includeInsets == true) ? TEXT_INSET : 0);

        int xPos = textInset;

        // A null alignment leaves x at the text inset, the same as LEFT.
        if (alignment != null) {
            switch (alignment) {
                case LEFT:
                    break;
                case RIGHT:
                    /*
                     * right aligned from the right edge of cell rect, including the standard inset
                     */
                    xPos = cellRectWidth - textInset;
                    // Example: width 100, insets 1 and 1, text 40 gives 98 - 2 - 40 = 56.
                    xPos -= cellValueSize;
                    break;
                case CENTER:
                    /*
                     * centered in the cell
                     */
                    xPos = getCellWidth();
                    xPos -= cellValueSize;
                    xPos /= 2;
                    break;
                case DECIMAL:
                    // Puts the decimal point at mid-cell: width 100, whole part 30 gives 50 - 30 =
                    // 20; a whole part of zero or less leaves x at 50.
                    xPos = getCellWidth() / 2;
                    if (wholeNumberWidth > 0) {
                        xPos -= wholeNumberWidth;
                    }
                    break;
                default:
                    break;
            }
        }

        return xPos;
    }

    protected AlignmentHint getDefaultAlignmentHint(int column, FormattingHintable hintable) {
        if (hintable != null) {
            FieldFormattingHints hints = hintable.getFormattingHints(column);

            // Left is the fallback when the column has no hints or there is no hintable.
            return ((hints != null) ? hints.getAligmentHint() : AlignmentHint.LEFT);
        }

        return AlignmentHint.LEFT;
    }

}
