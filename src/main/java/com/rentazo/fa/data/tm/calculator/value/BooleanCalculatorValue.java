/*
 * Boolean value for a field, where add combines two booleans with logical AND.
 */
package com.rentazo.fa.data.tm.calculator.value;

import com.rentazo.fa.data.tm.field.TMField;

public class BooleanCalculatorValue extends CalculatorValue {
  public BooleanCalculatorValue(TMField field, Boolean value) {
    super(field, value);
  }

  public BooleanCalculatorValue(TMField field, boolean value) {
    super(field, value);
  }

  @Override
  public Boolean getBoolean() {
    return (Boolean) value;
  }

  /**
   * Returns a new value on the same field: true added to false gives false, and a non-BOOLEAN
   * operand leaves the result equal to this value's boolean.
   */
  @Override
  public CalculatorValue add(CalculatorValue inValue) {
    boolean value = getBoolean();
    if (inValue.getBasicValueType() == BasicValueType.BOOLEAN) {
      BooleanCalculatorValue inBooleanValue = (BooleanCalculatorValue) inValue;
      value = value && inBooleanValue.getBoolean();
    }
    return new BooleanCalculatorValue(getField(), value);
  }

  @Override
  public BasicValueType getBasicValueType() {
    return BasicValueType.BOOLEAN;
  }
}
