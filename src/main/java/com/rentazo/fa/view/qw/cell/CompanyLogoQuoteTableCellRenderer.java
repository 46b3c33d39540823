/*
 * Paints a company logo image in a quote table cell after the base renderer has drawn the cell
 * background, grid lines and selection. paintComponent reads the logo from a CompanyLogoAD cell
 * object and picks a horizontal alignment from the right-justify flag or the column's formatting
 * hints. It centers the image vertically and lays a white square under it before drawing. When
 * there is no logo, the cell shows only what the superclass painted.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.CompanyLogoAD;
import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.fields.AlignmentHint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class CompanyLogoQuoteTableCellRenderer extends QuoteTableCellRenderer {

   @Override
   String getCellText() {
      return null;
   }

   @Override
   protected Color getBackgroundColor() {
      return super.getBackgroundColor();
   }

   private boolean hasImage() {
      boolean hasImage = false;
      if (theCellObject != null && theCellObject instanceof CompanyLogoAD) {
         BufferedImage image = ((CompanyLogoAD) theCellObject).getCompanyLogo();

         if (image != null) {
            hasImage = true;
         }
      }
      return hasImage;
   }

   @Override
   public void paintComponent(final Graphics g) {
      Graphics2D g2d = ((Graphics2D) g);

      // paint the grid lines and selections if we need to
      super.paintComponent(g2d);

      if (theCellObject != null && theCellObject instanceof CompanyLogoAD) {
         BufferedImage image = ((CompanyLogoAD) theCellObject).getCompanyLogo();

         if (image != null) {
            AlignmentHint hint = null;
            // The right-justify flag sets the starting hint. Otherwise hint-aware tables use the
            // column default and other tables use LEFT. Column formatting hints found below
            // replace either choice.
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
            // Example: a 100 by 20 cell with a 16 by 16 logo gives deltaY 2. deltaX is 0 for LEFT,
            // 84 for RIGHT and 42 for the centered cases. Any hint not listed falls through
            // default to centering.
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

            
            // fill a white square behind the logo in case the logo is transparent
            g2d.setColor(Color.white);
            // The backing is a fixed 16 by 16 square at the logo's top-left corner. It is filled
            // before drawImage so the logo lands on top of it.
            g.fillRect(deltaX, deltaY, 16, 16);
            
            g2d.drawImage(image, null, deltaX, deltaY);
         }
      }
   }

   /**
    * Standalone entry point that raises a color's HSB brightness to at least 0.8, keeping hue and
    * saturation, and prints the resulting ARGB value in hex.
    */
   public static void main(String[] args) {
      Color bgColor = new Color(0x5100);

      float hsbvals[] = Color.RGBtoHSB(bgColor.getRed(), bgColor.getGreen(), bgColor.getBlue(), null);

      float brightness = hsbvals[2];

      if (brightness < 0.8) {
         brightness = 0.8f;
      }

      Color newColor = Color.getHSBColor(hsbvals[0], hsbvals[1], brightness);

      int rgb = newColor.getRGB();

      System.out.println(Integer.toHexString(rgb));
   }
}
