/*
 * Paints a country flag image in an order-entry table cell, with text drawing disabled. The flag
 * is vertically centered, and its horizontal position follows the column's alignment hint when the
 * table supplies formatting hints.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.CountryFlagAD;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.fields.AlignmentHint;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class CountryFlagOETableCellRenderer extends OETableCellRenderer {

    /**
     * Empty so that the cell shows only the flag.
     */
    protected void drawString(Graphics g) {
    }

    public void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        super.paintComponent(g2d);
        if (theCellObject != null && theCellObject instanceof CountryFlagAD) {
            BufferedImage image = ((CountryFlagAD) theCellObject).getFlagImage();
            if (image != null) {
                // The table's default hint for the column is used if the table is
                // FormattingHintable, otherwise CENTER. An explicit formatting hint for the column
                // overrides either.
                AlignmentHint hint = this.theTable instanceof FormattingHintable
                        ? getDefaultAlignmentHint(this.column, (FormattingHintable) this.theTable)
                        : AlignmentHint.CENTER;
                if (this.theTable instanceof FormattingHintable && getFormattingHints(this.column, (FormattingHintable) this.theTable) != null) {
                    FieldFormattingHints hints = getFormattingHints(this.column, (FormattingHintable) this.theTable);
                    hint = hints.getAligmentHint();
                }
                // Vertical placement is always centered, whatever the hint.
                int deltaY = (this.getHeight() - image.getHeight()) / 2;
                int deltaX = (this.getWidth() - image.getWidth()) / 2;
                // For an 80-pixel cell and a 16-pixel image, LEFT gives 0, RIGHT gives 64, and
                // CENTER, DECIMAL and any other hint give 32.
                switch (hint) {
                    case LEFT:
                        deltaX = 0;
                        break;
                    case RIGHT:
                        deltaX = this.getWidth() - image.getWidth();
                        break;
                    case CENTER:
                        deltaX = (this.getWidth() - image.getWidth()) / 2;
                        break;
                    case DECIMAL:
                        deltaX = (this.getWidth() - image.getWidth()) / 2;
                        break;
                    default:
                        deltaX = (this.getWidth() - image.getWidth()) / 2;
                        break;
                }
                g2d.drawImage(image, null, deltaX, deltaY);
            }
        }
    }

}
