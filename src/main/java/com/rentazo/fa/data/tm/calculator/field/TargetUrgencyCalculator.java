package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.base.Strings;
import com.rentazo.fa.data.oe.OETargetUrgencyData;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * This calculator provides an implementation of the <b>TARGET_URGENCY</b> calculated field.
 */
public class TargetUrgencyCalculator
    extends AbstractCalculator {

  protected static final String URGENCY_PROPERTY_KEY = "drUrgency";

  /**
   * Implements the calculation of the <b>TARGET_URGENCY</b> field.
   *
   * @param fid                The client's field identifier.
   * @param calculatorProvider Provider of calculation data for the target TradeManager row.
   * @return Calculated value for the Composite provider.
   */
  @Override
  public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {
    String urgencyKey = calculatorProvider.getOrderMessage().getString(277);

    // A null key and an empty key both give a null value, not an empty string.
    if (Strings.isNullOrEmpty(urgencyKey)) {
      return CalculatorValues.nullValue(fid);
    }

    // The display value comes from OETargetUrgencyData for the raw key.
    String value = OETargetUrgencyData.getDisplayValue(urgencyKey);
    // When no display value is known for the key, the raw key itself is shown, so an unknown
    // urgency still appears in the column.
    if (Strings.isNullOrEmpty(value)) {
      return CalculatorValues.stringValue(fid, urgencyKey);
    }

    return  CalculatorValues.stringValue(fid, value);
  }
}
