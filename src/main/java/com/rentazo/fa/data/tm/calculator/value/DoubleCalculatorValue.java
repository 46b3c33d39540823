/*
 * Double value that carries server and display price bases, a decimal precision and a
 * currency-failed flag alongside the number. Its display string uses the field's format adjusted
 * for precision and price base, can show negatives in parentheses, and is cached on first use.
 * Adding keeps this value's metadata, and ordering uses compareValue instead of the raw double.
 */
package com.rentazo.fa.data.tm.calculator.value;

import com.rentazo.fa.data.MultiPrecisionDecimalFormat;
import com.rentazo.fa.data.NumberFormatUtil;
import com.rentazo.fa.data.StrictRoundDecimalFormat;
import com.rentazo.fa.data.UniversalNumberFormat;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.util.UserContext;
import com.rentazo.util.Util;

import java.text.Format;

public class DoubleCalculatorValue extends NumberCalculatorValue {

  /**
   * Read once at class load from order-entry defaults. updateNegParenthesis refreshes it, but
   * display strings already cached keep their old form.
   */
  public static volatile boolean IS_USE_NEG_PARENTHESIS = isUseNegParenthesis();
  private final boolean isCurrencyFailed;
  private final int decimalPrecision;
  /**
   * Result of Util.strictRound(value, 4); CalculatorValue.compareTo compares doubles on this
   * instead of the raw value.
   */
  final double compareValue;
  final int serverPriceBase, displayPriceBase;

  DoubleCalculatorValue(TMField fid, Double value, int serverPriceBase, int displayPriceBase, int decimalPrecision, boolean isCurrencyFailed) {
    super(fid, value);
    this.serverPriceBase = serverPriceBase;
    this.displayPriceBase = displayPriceBase;
    this.decimalPrecision = decimalPrecision;
    this.isCurrencyFailed = isCurrencyFailed;
    compareValue = Util.strictRound(value, 4);
  }

  @Override
  public Double getDouble() {
    return (Double) value;
  }

  /**
   * Null, empty or non-numeric operands return this unchanged. Long and Integer operands are
   * widened to double. The sum keeps this value's field, price bases, precision and currency flag,
   * so 1.25 plus Integer 2 gives 3.25.
   */
  @Override
  public CalculatorValue add(CalculatorValue value) {
    if (CalculatorValues.isNullOrEmpty(value))
      return this;
    if (!value.isNumeric())
      return this;
    double doubleValue = getDouble();
    if (value instanceof DoubleCalculatorValue) {
      doubleValue += value.getDouble();
    } else if (value instanceof LongCalculatorValue) {
      doubleValue += value.getLong();
    } else if (value instanceof IntegerCalculatorValue) {
      doubleValue += value.getInteger();
    }

    return CalculatorValues.doubleValue(getField(), Double.valueOf(doubleValue), getServerPriceBase(), getDisplayPriceBase(), decimalPrecision, isCurrencyFailed);
  }

  @Override
  public String getDisplayString(UserContext userContext) {
    String result = displayString;
    if (result == null) {
      synchronized (this) {
        result = displayString;
        if (result == null) {
          displayString = result = getDoubleDisplayString(userContext);
        }
      }
    }
    return result;
  }

  /**
   * NaN displays as empty. With parentheses on, -12.5 is formatted as 12.5 and wrapped, giving
   * "(12.5)" when the format prints it plainly. A null context uses the getFormat() override with
   * its precision changes; a non-null context uses the inherited getFormat(UserContext), which
   * only asks the field.
   */
  private String getDoubleDisplayString(UserContext userContext) {
    double doubleValue = doubleValue();
    if (Double.isNaN(doubleValue)) {
      return "";
    } else if (IS_USE_NEG_PARENTHESIS && doubleValue < 0) {
      Double displayValue = doubleValue * -1;
      String lazyDisplayValue = calculateDisplayStringLazy(displayValue, userContext == null ? getFormat() : getFormat(userContext));
      return String.format("(%s)", lazyDisplayValue);

    } else {
      return calculateDisplayStringLazy(value, userContext == null ? getFormat() : getFormat(userContext));
    }
  }

  @Override
  public BasicValueType getBasicValueType() {
    return BasicValueType.DOUBLE;
  }

  public boolean isCurrencyFailed() {
    return isCurrencyFailed;
  }

  public int getServerPriceBase() {
    return serverPriceBase;
  }

  /**
   * Adjusts and returns the format object the field supplied. A MultiPrecisionDecimalFormat gets
   * the pattern for decimalPrecision. The exception is when it preserves fractional prices and the
   * display base is not decimal; then a new UniversalNumberFormat is returned instead. A
   * StrictRoundDecimalFormat has its maximum fraction digits set to decimalPrecision.
   */
  @Override
  public Format getFormat() {
    Format returnFormat = super.getFormat();
    if (returnFormat instanceof MultiPrecisionDecimalFormat) {
      MultiPrecisionDecimalFormat precisionFormat = (MultiPrecisionDecimalFormat) returnFormat;
      if (precisionFormat.isPreserveFractionalPrices()) {//don't use decimal format when change b/w fraction and decimal
        if (!NumberFormatUtil.isDecimal(displayPriceBase)) {
          returnFormat = new UniversalNumberFormat();
        } else {
          precisionFormat.applyPattern(precisionFormat.getPattern(getDecimalPrecision()));
        }
      } else
        precisionFormat.applyPattern(precisionFormat.getPattern(getDecimalPrecision()));
    } else if (returnFormat instanceof StrictRoundDecimalFormat) {
      StrictRoundDecimalFormat round = (StrictRoundDecimalFormat) returnFormat;
      round.setMaximumFractionDigits(decimalPrecision);
    }
    return returnFormat;
  }

  @Override
  public int getPriceBase() {
    return getDisplayPriceBase();
  }

  public int getDisplayPriceBase() {
    return displayPriceBase;
  }

  public boolean isValueTainted() {
    return isCurrencyFailed;
  }

  /**
   * Non-double values report DEFAULT_PRICE_BASE; getValueDisplayPriceBase does the same for the
   * display base.
   */
  public static int getValueServerPriceBase(final CalculatorValue value) {
    if (value instanceof DoubleCalculatorValue) {
      DoubleCalculatorValue doubleValue = (DoubleCalculatorValue) value;
      return doubleValue.getServerPriceBase();
    } else
      return DEFAULT_PRICE_BASE;
  }

  public static int getValueDisplayPriceBase(final CalculatorValue value) {
    if (value instanceof DoubleCalculatorValue) {
      DoubleCalculatorValue doubleValue = (DoubleCalculatorValue) value;
      return doubleValue.getDisplayPriceBase();
    } else
      return DEFAULT_PRICE_BASE;
  }

  private int getDecimalPrecision() {
    return decimalPrecision;
  }

  /**
   * False when no order-entry defaults exist; otherwise reads oe.view.numeric.format.neg.paren
   * with false passed as the default.
   */
  public static boolean isUseNegParenthesis() {
    final OrderEntryDefaults oeDefaults = OESettingsData.getDefaults();
    if (oeDefaults == null) return false;
    return oeDefaults.getBooleanProperty(null, "oe.view.numeric.format.neg.paren", false);
  }

  public static void updateNegParenthesis() {
    IS_USE_NEG_PARENTHESIS = isUseNegParenthesis();
  }

  /**
   * A UniversalNumberFormat is given this value's server and display price bases before
   * formatting, which changes the format object passed in.
   */
  @Override
  String calculateDisplayStringLazy(Object value, Format format) {
    if (format instanceof UniversalNumberFormat) {
      ((UniversalNumberFormat) format).setPriceBases(serverPriceBase, displayPriceBase);
    }
    return super.calculateDisplayStringLazy(value, format);
  }

  @Override
  public boolean isFraction() {
    return !NumberFormatUtil.isDecimal(displayPriceBase);
  }

  /**
   * True only for fraction display bases that NumberFormatUtil reports as 32 or 64 QRTR fractions.
   */
  @Override
  public boolean isPartQrtrFraction() {
    boolean is32QRTRFraction = false;
    if (isFraction()) {
      is32QRTRFraction = NumberFormatUtil.is32QRTRFraction(displayPriceBase) || NumberFormatUtil.is64QRTRFraction(displayPriceBase);
    }
    return is32QRTRFraction;
  }

}
