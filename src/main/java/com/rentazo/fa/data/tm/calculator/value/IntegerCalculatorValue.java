/*
 * Integer value whose add takes the type of a Double or Long operand. When the field has no
 * format, it falls back to fixed integer patterns.
 */
package com.rentazo.fa.data.tm.calculator.value;

import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.field.TMField;

import java.text.DecimalFormat;
import java.text.Format;

public class IntegerCalculatorValue extends NumberCalculatorValue {


  private static DecimalFormat iCommaFormat;

  private static DecimalFormat iNoCommaFormat;

  static {
    // The comma pattern groups digits by three, so 1234567 shows as "1,234,567", while the plain
    // pattern shows "1234567".
    iCommaFormat = new DecimalFormat();
    iCommaFormat.applyPattern("###,###;-###,###");
    iNoCommaFormat = new DecimalFormat();
    iNoCommaFormat.applyPattern("######;-######");
  }


  IntegerCalculatorValue(TMField field, Integer value) {
    super(field, value);
  }

  @Override
  public Integer getInteger() {
    return (Integer) value;
  }

  /**
   * Int plus int stays int and wraps on overflow. With a Double or Long operand, the sum takes
   * that operand's type and field, so Integer 3 plus Double 1.5 gives Double 4.5 on the Double's
   * field. Null, empty, non-numeric or other operand types return this.
   */
  @Override
  public CalculatorValue add(CalculatorValue value) {

    if (CalculatorValues.isNullOrEmpty(value))
      return this;
    if (!value.isNumeric())
      return this;

    int intValue = getInteger();
    if (value instanceof IntegerCalculatorValue) {
      intValue += value.getInteger();
      return CalculatorValues.integerValue(getField(), intValue);
    } else if (value instanceof DoubleCalculatorValue) {
      double otherValue = value.getDouble();
      otherValue += intValue;
      return CalculatorValues.doubleValue(value.getField(), Double.valueOf(otherValue));
    } else if (value instanceof LongCalculatorValue) {
      long otherValue = value.getLong();
      otherValue += intValue;

      return CalculatorValues.longValue(value.getField(), otherValue);
    }

    return this;
  }

  @Override
  public BasicValueType getBasicValueType() {
    return BasicValueType.INTEGER;
  }

  /**
   * Only the no-argument form is overridden; getFormat(UserContext), which getDisplayString uses,
   * still asks only the field.
   */
  @Override
  public Format getFormat() {
    Format format = null;
    if (field != null) {
      format = field.getFormat();
      if (format == null) {
        if (useGroupSep()) {
          format = iCommaFormat;
        } else {
          format = iNoCommaFormat;
        }
      }
    }
    return format;
  }


  /**
   * Read on each call. It is true only when oe.view.numeric.format.group.separator equals "true",
   * ignoring case; missing defaults or a missing property give false.
   */
  public static boolean useGroupSep() {
    final OrderEntryDefaults defaults = OESettingsData.getDefaults();
    boolean useGroupSep = false;
    if (defaults != null) {
      useGroupSep = Boolean.valueOf(defaults.getProperty(null, "oe.view.numeric.format.group.separator"));
    }
    return useGroupSep;
  }
}
