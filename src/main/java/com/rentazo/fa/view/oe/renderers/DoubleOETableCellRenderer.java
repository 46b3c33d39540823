/*
 * Draws numeric order-entry cells by splitting the text into a whole part and a fraction part, so
 * values can line up on the decimal point or the fraction. The text comes from getStringToDraw
 * when a subclass supplies it. Otherwise it is formatted from the cell object, using price bases
 * for fractional prices. The column's alignment hint then chooses one of four drawing routines.
 * getDrawColor and getLeftString are hooks that subclasses can override.
 */
package com.rentazo.fa.view.oe.renderers;

import com.rentazo.fa.data.FieldFormattingHints;
import com.rentazo.fa.data.FormattingHintable;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.fields.AlignmentHint;
import com.rentazo.fa.data.oe.OEFieldDiscretePrice;
import com.rentazo.fa.data.oe.OEFieldDouble;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.text.ParseException;

public class DoubleOETableCellRenderer extends OETableCellRenderer {

  protected final static String POINT_ZERO = ".0000)";

  public void drawString(Graphics g) {
    Insets insets = getInsets();
    final int cellRectWidth = getWidth() - insets.right;
    int midPoint;
    int whole_width;
    boolean isFraction = false;
    boolean isPriceBase32or64 = false;
    boolean hideDecimal = false;
    boolean isDefaultCellString = false;
    String wholeNumberString = "";
    String fractionString = "";
    // A non-null result from the subclass skips all formatting below, so isFraction stays false
    // for it.
    final String wholeNumberAndFractionString = getStringToDraw();
    String cellString = wholeNumberAndFractionString;

    if (cellString == null) {
      cellString = "";
      if (theCellObject instanceof OEFieldDiscretePrice) {
        hideDecimal = OEFieldDiscretePrice.isHideDecimalPrecision();
      }
      isDefaultCellString = true;
      // With needPriceBase set, formatting uses priceBase and serverPriceBase; a plain
      // OEFieldDouble gets dollar display.
      if (theCellObject instanceof OEFieldDouble || needPriceBase) {
        if (needPriceBase) {
          isFraction = NumberFormatUtil.isFractional(priceBase);
          if (isFraction) {
            isPriceBase32or64 = NumberFormatUtil.is32QRTRFraction(priceBase) || NumberFormatUtil.is64QRTRFraction(priceBase);
            // Sentinel meaning "not parsed". Any value at or below it makes the raw toString text
            // be shown instead.
            double cellValue = -2.147483648E09;
            if (theCellObject instanceof OEFieldDouble) {
              cellValue = ((OEFieldDouble) theCellObject).getDouble();
            } else {
              try {
                UniversalNumberFormat numFormat = new UniversalNumberFormat();
                // Parsing text needs both price bases so that fractional notation is read
                // correctly.
                numFormat.setPriceBases(this.serverPriceBase, this.priceBase);
                cellValue = numFormat.parse(theCellObject.toString()).doubleValue();
              } catch (ParseException e) {
                // there was a problem parsing, keep the sentinel value
              } catch (StringIndexOutOfBoundsException e) {
                System.out.println("Unable to parse: " + theCellObject);
              }

            }
            if (cellValue > -2.147483648E09) {
              // Under forceToDecimal the value is rounded to the price base's maximum fraction
              // digits and treated as a decimal.
              if (forceToDecimal) {
                cellString = NumberFormatUtil.roundDoubleTo(cellValue, NumberFormatUtil.getMaxNumFractionDigits(priceBase));
                isFraction = false;
                isPriceBase32or64 = false;
              } else {
                cellString = NumberFormatUtil.roundDoubleToDollarDisplay(cellValue, this.serverPriceBase, priceBase);
              }
            } else {
              cellString = theCellObject.toString();
            }
          } else {
            if (theCellObject instanceof OEFieldDouble) {
              double cellValue = ((OEFieldDouble) theCellObject).getDouble();
              cellString = NumberFormatUtil.roundDoubleToDollarDisplay(cellValue, this.serverPriceBase, priceBase);
            } else {
              cellString = theCellObject.toString();
            }
          }
        } else {
          double cellValue = ((OEFieldDouble) theCellObject).getDouble();
          cellString = NumberFormatUtil.roundDoubleToDollarDisplay(cellValue);
        }
      } else if (theCellObject instanceof PriceAD) {
        // Writes to the priceBase field, so the value stays set after this call.
        priceBase = ((PriceAD) theCellObject).getParent().getDisplayPriceBase();
        isFraction = NumberFormatUtil.isFractional(priceBase);
        if (isFraction) {
          isPriceBase32or64 = NumberFormatUtil.is32QRTRFraction(priceBase) || NumberFormatUtil.is64QRTRFraction(priceBase);
        }
        cellString = theCellObject.toString();
      } else {
        cellString = theCellObject.toString();
      }
    }
    // A default-formatted value for a fractional price base whose text is not a fraction, but
    // contains the decimal character, sets the forceToDecimal field. That setting then affects
    // later paints as well.
    if (isDefaultCellString && cellString != null && !cellString.isEmpty() && isFraction && !NumberFormatUtil.isFractionString(cellString)) {
      // if there is a decimal point in this possible fraction string then force to decimal
      if (cellString.indexOf(decimal_char) != -1) {
        forceToDecimal = true;
      }
    }
    if (forceToDecimal) {
      isFraction = false;
      isPriceBase32or64 = false;
    }
    // Splits at the decimal index: "12.50" with index 2 gives "12" and ".50". Index 0 on text
    // longer than one character makes it all fraction, so ".5" gives "" and ".5". Any other index
    // leaves it all whole with an empty fraction.
    int dim = getDecimalIndex(cellString, decimalSeparator, priceBase, !forceToDecimal && NumberFormatUtil.isFractional(priceBase));
    if (dim > 0) {
      wholeNumberString = cellString.substring(0, dim);
      fractionString = cellString.substring(dim);
    } else if (dim == 0 && cellString.length() > 1) {
      wholeNumberString = "";
      fractionString = cellString;
    } else {
      wholeNumberString = cellString;
      fractionString = wholeNumberString.length() > 0 && Character.isLetter(wholeNumberString.charAt(0)) ? "" : "";
    }

    // Both hooks receive 0; by default they return the row foreground and leave the string
    // unchanged.
    final Color drawColor = getDrawColor(0);
    wholeNumberString = getLeftString(0, wholeNumberString);
    g.setColor(drawColor);
    whole_width = fontMetrics.stringWidth(wholeNumberString);
    // Split or fractional values center on half the width, and others sit 2 pixels left of it:
    // width 100 gives 50 or 48.
    if (dim > 0 || isFraction) {
      midPoint = cellRectWidth / 2;
    } else {
      midPoint = cellRectWidth / 2 - 2;
    }

    if (this.theTable instanceof FormattingHintable) {
      AlignmentHint hint = getDefaultAlignmentHint(this.column, (FormattingHintable) this.theTable);
      if (getFormattingHints(this.column, (FormattingHintable) this.theTable) != null) {
        FieldFormattingHints hints = getFormattingHints(this.column, (FormattingHintable) this.theTable);
        hint = hints.getAligmentHint();
      }
      // A DECIMAL hint lines values up on the midpoint. Otherwise fractions use fraction alignment
      // and plain numbers use whole-string alignment.
      if (hint == AlignmentHint.DECIMAL) {
        drawDecimalBasedString(g, wholeNumberString, fractionString, midPoint, whole_width, isPriceBase32or64, isFraction);
      } else if (isFraction || isPriceBase32or64) {
        drawAlignedFractionString((Graphics2D) g, cellString, wholeNumberString, fractionString, isPriceBase32or64, isFraction);
      } else {
        drawAlignedString((Graphics2D) g, cellString, whole_width);
      }
    } else {
      // Tables without formatting hints always get left-aligned decimal layout.
      drawLeftAlignedDecimalBasedString(g, wholeNumberString, fractionString, isPriceBase32or64, isFraction);
    }
  }

  protected Color getDrawColor(int value) {
    return colors.fgColor;
  }

  protected String getLeftString(int value, String currentLeftString) {
    return currentLeftString;
  }

  /**
   * Gives the OEFieldDouble display string, the toString of any other value, or "" when there is
   * no cell object.
   */
  public String toString() {
    String cellString = "";
    if (theCellObject instanceof OEFieldDouble) {
      cellString = ((OEFieldDouble) theCellObject).getDisplayString();
    } else if (theCellObject != null) {
      cellString = theCellObject.toString();
    }
    return cellString;
  }

  /**
   * Default null makes drawString format the cell object itself; subclasses return ready text
   * instead.
   */
  protected String getStringToDraw() {
    return null;
  }

}
