/*
 * Draws a country flag image from a CountryFlagAD cell object on top of what the base renderer
 * painted. The flag is centered vertically and placed horizontally by alignment hint. It is drawn
 * without any backing, so transparent pixels show the cell painted beneath.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.CountryFlagAD;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.fields.AlignmentHint;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class FlagQuoteTableCellRenderer extends QuoteTableCellRenderer {

   @Override
   String getCellText() {
      return null;
   }

   @Override
   public void paintComponent(final Graphics g) {
      Graphics2D g2d = ((Graphics2D) g);

      // paint the grid lines and selections if we need to
      super.paintComponent(g2d);

      if (theCellObject != null && theCellObject instanceof CountryFlagAD) {
         BufferedImage image = (((CountryFlagAD) theCellObject).getFlagImage());

         if (image != null) {
            AlignmentHint hint = null;
            // The right-justify flag, or else the column default, gives the starting hint. Column
            // formatting hints, when present, override it.
            if (rightJustifySACQuickQuote) {
               hint = AlignmentHint.RIGHT;
            } else {
               hint = (theTable instanceof FormattingHintable) ? getDefaultAlignmentHint(column, (FormattingHintable) theTable) : AlignmentHint.LEFT;
            }
            if (theTable != null && theTable instanceof FormattingHintable && getFormattingHints(column, (FormattingHintable) theTable) != null) {
               FieldFormattingHints hints = getFormattingHints(column, (FormattingHintable) theTable);
               hint = hints.getAligmentHint();
            }

            // center vertically, align horizontally by the hint
            int deltaY = (getHeight() - image.getHeight()) / 2;
            int deltaX = 0;
            // In a 60 by 20 cell, a 20 by 14 flag gets deltaY 3. deltaX is 0 for LEFT, 40 for
            // RIGHT and 20 for the centered cases; unlisted hints also center.
            switch (hint) {
               case LEFT:
                  deltaX = 0;
                  break;
               case RIGHT:
                  deltaX = getWidth() - image.getWidth();
                  break;
               default:
               case DEFAULT:
               case DECIMAL:
               case CENTER:
                  deltaX = (getWidth() - image.getWidth()) / 2;
                  break;
            }

            g2d.drawImage(image, null, deltaX, deltaY);
         }
      }

      return;
   }
}
