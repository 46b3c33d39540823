/*
 * Long value whose add keeps the long type. Both format forms fall back to fixed integer patterns,
 * chosen by the shared group-separator setting.
 */
package com.rentazo.fa.data.tm.calculator.value;

import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.util.UserContext;

import java.text.DecimalFormat;
import java.text.Format;

public class LongCalculatorValue extends NumberCalculatorValue {

  LongCalculatorValue(TMField field, Long value) {
    super(field, value);
  }

  @Override
  public Long getLong() {
    return (Long) value;
  }

  /**
   * Double operands go through compound assignment, which narrows the sum to long by truncating
   * toward zero, so 10 plus 2.7 gives 12. Integer operands widen, and long overflow wraps. The sum
   * keeps this value's field; null, empty or non-numeric operands return this.
   */
  @Override
  public CalculatorValue add(CalculatorValue value) {
    if (CalculatorValues.isNullOrEmpty(value))
      return this;
    if (!value.isNumeric())
      return this;

    long longValue = getLong();
    if (value instanceof LongCalculatorValue) {
      longValue += value.getLong();
      return CalculatorValues.longValue(getField(), longValue);
    } else if (value instanceof DoubleCalculatorValue) {
      longValue += value.getDouble();
      return CalculatorValues.longValue(getField(), longValue);
    } else if (value instanceof IntegerCalculatorValue) {
      longValue += value.getInteger();
      return CalculatorValues.longValue(getField(), longValue);

    }

    // other numeric types: just return our value
    return this;
  }

  @Override
  public BasicValueType getBasicValueType() {
    return BasicValueType.LONG;
  }

  /**
   * These fields are initialized before the static block below applies their patterns; static
   * initializers run in textual order.
   */
  private static DecimalFormat iCommaFormat = new DecimalFormat();

  private static DecimalFormat iNoCommaFormat = new DecimalFormat();

  static {
    iCommaFormat.applyPattern("###,###;-###,###");
    iNoCommaFormat.applyPattern("######;-######");
  }

  /**
   * Uses the field's format for the given context first. With none, it picks the comma or plain
   * pattern per IntegerCalculatorValue.useGroupSep, read on each call.
   */
  @Override
  public Format getFormat(UserContext userContext) {
    Format format = null;
    if (field != null) {
      format = field.getFormat(userContext);
      if (format == null) {
        if (IntegerCalculatorValue.useGroupSep()) {
          format = iCommaFormat;
        } else {
          format = iNoCommaFormat;
        }
      }
    }
    return format;
  }

  @Override
  public Format getFormat() {
    Format format = null;
    if (field != null) {
      format = field.getFormat();
      if (format == null) {
        if (IntegerCalculatorValue.useGroupSep()) {
          format = iCommaFormat;
        } else {
          format = iNoCommaFormat;
        }
      }
    }
    return format;
  }
}
