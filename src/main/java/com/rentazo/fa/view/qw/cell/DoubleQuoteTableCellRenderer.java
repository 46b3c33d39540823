/*
 * Draws a numeric quote cell as a left part and a right part split at the decimal separator, so
 * values can line up on the decimal point or be shown as fractions. drawString takes the text and
 * double value, possibly from cached custom-field values. It rewrites the text for tick increments
 * and for price or percent custom fields, then splits it and maps unusable values to "n/a". Both
 * parts go to one of the base class's drawing methods, chosen by alignment hint and price base.
 */
package com.rentazo.fa.view.qw.cell;

import com.rentazo.fa.data.CustomAD;
import com.rentazo.fa.data.CustomFieldID;
import com.rentazo.fa.data.FieldIDList;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.NumberAD;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.TickIncrementAD;
import com.rentazo.fa.data.fields.AlignmentHint;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

// note: use IntegerQuoteTableCellRenderer if formatting is not required
public class DoubleQuoteTableCellRenderer extends QuoteTableCellRenderer {

   /**
    * Holder handed to getInsets on each paint, so the insets are read into this one object.
    */
   private Insets performanceInsets = new Insets(0, 0, 0, 0);

   /**
    * When true, an empty cell string on a decimal price base stays blank instead of showing the
    * separator followed by 00.
    */
   private boolean displayEmptyIfStringIsEmpty = false;

   public boolean isDisplayEmptyIfStringIsEmpty() {
      return displayEmptyIfStringIsEmpty;
   }

   public void setDisplayEmptyIfStringIsEmpty(boolean displayEmptyIfStringIsEmpty) {
      this.displayEmptyIfStringIsEmpty = displayEmptyIfStringIsEmpty;
   }

   @Override
   public void drawString(final Graphics g) {
      Graphics2D g2d = (Graphics2D) g;

      // keep the string out of the insets
      Insets insets = getInsets(performanceInsets);

      int cellRectWidth = getWidth() - insets.right;

      String cellString = null;
      double doubleValue = 0.0;
      // Cached custom-field values are used only when the renderer's flag allows. Otherwise the
      // live string is taken, and the double stays 0.0 unless the object is a NumberAD.
      if (theCellObject instanceof CustomAD && useCachedValuesForCustomFields) {
         cellString = ((CustomAD) theCellObject).toStringCached();
         doubleValue = ((CustomAD) theCellObject).getDoubleValueCached();
      } else {
         cellString = theCellObject.toString();
         if (theCellObject instanceof NumberAD) {
            doubleValue = ((NumberAD) theCellObject).getDoubleValue();
         }
      }

      int displayPriceBase = super.getDisplayPriceBase();

      boolean isFraction = super.isFractionDisplayPriceBase(displayPriceBase);
      boolean isQtr32ndFraction = super.isQtr32ndFractionDisplayPriceBase(displayPriceBase);

      int serverPriceBase = super.getServerPriceBase();
		// Tick increments and price-format custom fields are re-rendered as fractions only when
		// the display base is fractional. Percent-format custom fields always become the value
		// times 100, rounded to two places, plus a percent sign, so 0.1234 shows as 12.34%.
		if (theCellObject instanceof TickIncrementAD) {
			if (isFraction) {
				cellString = NumberFormatUtil.roundDoubleToDollarDisplay(doubleValue, serverPriceBase, displayPriceBase);
			}
		} else if (theCellObject instanceof CustomAD) {
			CustomAD customAD = (CustomAD) theCellObject;
			CustomFieldID customFieldID = (CustomFieldID) FieldIDList.get(customAD.getID().getAttributeID(), 2);
			if (customFieldID != null) {
				if (customFieldID.getExpressionFormat() == CustomFieldID.FormatType.Price) {
					if (isFraction) {
						cellString = NumberFormatUtil.roundDoubleToDollarDisplay(doubleValue, serverPriceBase, displayPriceBase);
					}
				} else if (customFieldID.getExpressionFormat() == CustomFieldID.FormatType.Percent) {
					cellString = NumberFormatUtil.roundDoubleToIgnoreParenthesis(doubleValue * 100, 2) + '%';
				}
			}
		}

      // secondary null string check
      if (cellString == null) {
         cellString = "";
      }

      int decimalPoint = getDecimalIndex(cellString, decimalSeparator, displayPriceBase, isFraction);

      String leftString;
      String rightString;

      // With a period separator, "12.50" gives a decimal index of 2 and splits into "12" and
      // ".50". A result of 0 or less takes the branches that follow.
      if (decimalPoint > 0) {
         leftString = cellString.substring(0, decimalPoint);
         rightString = cellString.substring(decimalPoint);

      } else {

         if (isFraction) {
            // A slash after the first character marks a fraction-only string, which goes wholly to
            // the right part. Any other string is treated as a whole number.
            if (cellString.indexOf("/") > 0) {
               leftString = "";
               rightString = cellString;
            } else {
               leftString = cellString;
               rightString = "";
            }
         } else {
            leftString = cellString;
            if (cellString.isEmpty() && displayEmptyIfStringIsEmpty) {
               rightString = "";
            } else {
               rightString = decimalSeparator + "00"; // just show 0.00
            }
         }
      }

      int midPoint = cellRectWidth / 2;

      // Placeholder strings and infinite or NaN values all render as "n/a" with no decimals. Where
      // no double was read, it stays 0.0, so only the strings can trigger this.
      if ("?".equals(leftString) || "n/a".equals(leftString) || Double.isInfinite(doubleValue) || Double.isNaN(doubleValue)) {
         // don't display trailing zeros
         rightString = "";
         leftString = "n/a";
      }

      Color drawColor = getDrawColor();
      // set it up for displaying left and right data
      g.setColor(drawColor);

      AlignmentHint hint = getAlignmentHint(null);

      // DECIMAL alignment anchors on half the width inside the right inset. Otherwise decimal
      // prices are joined and aligned as one string. Fractional prices use hint-aware fraction
      // drawing only in tables that supply formatting hints.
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
    * Returns the scheme's FG color; it is package-private so a subclass in this package can
    * recolor the text.
    */
   Color getDrawColor() {
      return colorScheme.getColor("FG");
   }

   @Override
   String getCellText() {
      return null;
   }

}
