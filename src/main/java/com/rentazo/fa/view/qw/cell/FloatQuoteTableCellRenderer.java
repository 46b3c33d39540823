/*
 * Draws a float-valued quote cell split into a left and right part around the decimal separator.
 * The float, taken from the cell's Number value, drives coloring and the special-value checks.
 * Prices that hide trailing decimals keep their whole text on the left, and empty time-series
 * period cells drop the ".00" filler. Infinite or NaN values lose their decimals. Subclasses hook
 * in through getDrawColor, getLeftString and getRightString, which see the float before the final
 * special-value handling.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.HideTrailingDecimals;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.ts.TSPeriodAD;
import com.rentazo.util.StringOut;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

public class FloatQuoteTableCellRenderer extends QuoteTableCellRenderer {

   // Modify as necessary in cases where insets are used.
   private Insets floatPerformanceInsets = new Insets(0, 0, 0, 0);

   @Override
   public void drawString(final Graphics g) {
      Graphics2D g2d = ((Graphics2D) g);

      // keep the string out of the insets
      Insets insets = getInsets(floatPerformanceInsets);

      int cellRectWidth = getWidth() - insets.right;

      float floatValue = 0f;
      Object value = theCellObject.getValue();

      // Non-numeric values leave the float at 0, so they are never treated as infinite or NaN.
      if (value instanceof Number) {
         floatValue = ((Number) value).floatValue();
      }

      String cellString = theCellObject.toString();

      // secondary null string check
      if (cellString == null) {
         cellString = "";
      }

      int displayPriceBase = super.getDisplayPriceBase();

      boolean isFraction = super.isFractionDisplayPriceBase(displayPriceBase);
      boolean isQtr32ndFraction = super.isQtr32ndFractionDisplayPriceBase(displayPriceBase);

      int decimalPoint = getDecimalIndex(cellString, decimalSeparator, displayPriceBase, isFraction);

      String leftString;
      String rightString;

      double price = 0;
      SymbolData parent = null;
      if (theCellObject instanceof PriceAD) {
         price = ((PriceAD) theCellObject).getDoubleValue();
         parent = ((PriceAD) theCellObject).getParent();
      }

      // The hide-trailing-decimals check runs before the decimal split, so a matching price is
      // drawn exactly as its string with nothing on the right.
      if ( (theCellObject instanceof PriceAD) && HideTrailingDecimals.isHideTrailingDecimals(price, parent, displayPriceBase)) {
         leftString = cellString;
         rightString = "";
      } else if (decimalPoint > 0) {
         leftString = cellString.substring(0, decimalPoint);
         rightString = cellString.substring(decimalPoint);
      } else {

         // On fractional bases, a string with a slash after its first character goes entirely to
         // the right part. On decimal bases, the whole string goes left and is padded with the
         // separator and 00, so "7" becomes "7" and ".00".
         if (isFraction) {
            if (cellString.indexOf("/") > 0) {
               leftString = "";
               rightString = cellString;
            } else {
               leftString = cellString;
               rightString = "";
            }
         } else {
            leftString = cellString;
            rightString = decimalSeparator + "00"; // just show .00
         }

         if ( (theCellObject instanceof TSPeriodAD) && cellString.isEmpty()) {
            // don't show an extra ".00" when we have no data
            rightString = "";
         }
      }

      int midPoint = cellRectWidth / 2;

      // A "?" string is only logged here and is still drawn as it is.
      if ("?".equals(leftString)) {
         StringOut.println("FloatQuoteTableCellRenderer.?");
      }

      Color drawColor = getDrawColor(floatValue);
      //set it up for displaying left and right data
      g.setColor(drawColor);

      // The subclass hooks run before the checks below, so the infinite and NaN handling overrides
      // whatever they return.
      leftString = getLeftString(floatValue, leftString);
      rightString = getRightString(floatValue, rightString);

      if (Float.isInfinite(floatValue)) {
         // don't render the ".00" or ".0 0/32"
         rightString = "";
         // Passes the full inner width as the decimal anchor instead of half of it.
         midPoint = cellRectWidth;
      }

      if (Float.isNaN(floatValue)) {
         // don't render the ".00" or ".0 0/32"
         rightString = "";
         leftString = "n/a";
      }

      AlignmentHint hint = getAlignmentHint(null);

      if (hint == AlignmentHint.DECIMAL) {
         drawDecimalAlignedString(g, leftString, rightString, midPoint, isQtr32ndFraction, isFraction);

      } else {
         if (!isFraction && !isQtr32ndFraction) {
            String newCellString = leftString + rightString;
            drawAlignedString(g2d, newCellString, hint);
         } else {
            if (theTable != null && theTable instanceof FormattingHintable) {
               drawAlignedFractionString(g2d, leftString, rightString, isQtr32ndFraction, isFraction);

            } else {
               // tables without formatting hints
               drawLeftAlignedDecimalBasedString(g, leftString, rightString, isQtr32ndFraction, isFraction);
            }
         }
      }
   }

   /**
    * Color, left and right hooks all pass their input through here; subclasses override them to
    * change the output based on the float value.
    */
   protected Color getDrawColor(final float f) {
      return colorScheme.getColor("FG");
   }

   protected String getLeftString(final float floatValue, final String leftString) {
      return leftString;
   }

   protected String getRightString(final float floatValue, final String rightString) {
      return rightString;
   }

   @Override
   String getCellText() {
      return null;
   }
}
