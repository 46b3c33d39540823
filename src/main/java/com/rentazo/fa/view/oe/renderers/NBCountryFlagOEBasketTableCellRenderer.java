/*
 * Shows a country flag image centered in a basket table cell in place of text.
 * getTableCellRendererComponent unwraps the value: a flag, given directly or inside basket symbol
 * data, becomes theCellObject and the label text is cleared. Other symbol data is kept as its
 * string. paintComponent lets the parent paint first, then draws the flag on top; drawString is
 * overridden to draw nothing.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.CountryFlagAD;
import com.rentazo.fa.data.oe.basket.OEBasketSymbolDataAD;
import com.rentazo.fa.view.oe.nbasket.renderers.NBasketTableCellRenderer;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JTable;

/**
 * Draws a country image in the OE Basket cell
 */
public class NBCountryFlagOEBasketTableCellRenderer extends NBasketTableCellRenderer {
    protected void drawString(final Graphics g) {
    }

    @Override
    public Component getTableCellRendererComponent(final JTable inTable,
            final Object inValue,
            final boolean inIsSelected,
            final boolean inHasFocus,
            final int inRow,
            final int inColumn) {
        super.getTableCellRendererComponent(inTable, inValue, inIsSelected, inHasFocus, inRow, inColumn);

        if (inValue instanceof OEBasketSymbolDataAD) {
            final OEBasketSymbolDataAD symbolDataAD = (OEBasketSymbolDataAD) inValue;

            final Object sad = symbolDataAD.getValue();
            if (sad instanceof CountryFlagAD) {
                theCellObject = sad;
                // Clearing the text keeps the label from painting a string under the image.
                setText(null);
            } else {
                theCellObject = inValue.toString();
            }
        } else if (inValue instanceof CountryFlagAD) {
            theCellObject = inValue;
            setText(null);
        }

        return this;
    }

    @Override
    public void paintComponent(final Graphics g) {
        final Graphics2D g2d = (Graphics2D) g;
        super.paintComponent(g2d);

        if (theCellObject instanceof CountryFlagAD) {
            final BufferedImage image = ((CountryFlagAD) theCellObject).getFlagImage();
            if (image != null) {

                // Centering example: a cell 30 high with a 20-high image gives an offset of 5; an
                // image larger than the cell gives a negative offset, so it overhangs both sides
                // equally.
                final int deltaY = (getHeight() - image.getHeight()) / 2;
                final int deltaX = (getWidth() - image.getWidth()) / 2;
                g2d.drawImage(image, null, deltaX, deltaY);
            }
        }
    }
}
