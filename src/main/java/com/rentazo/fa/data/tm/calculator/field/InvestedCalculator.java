/*
 * Reports a percent-invested double read from the order message field whose ID equals the
 * requested TMField's ID. An absent field or a NaN gives a null value. The value is marked as
 * failed when any long entry of field 65230 holds this field's ID.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

public class InvestedCalculator extends AbstractCalculator {

  @Override
  public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {
    final OEFieldDouble pctInvestedField = calculatorProvider.getOrderMessage().getDouble(fid.getID());
    if (pctInvestedField == null) {
      return CalculatorValues.nullValue(fid);
    }
    final double pctInvested = pctInvestedField.getDouble();
    if (Double.isNaN(pctInvested)) {
      return CalculatorValues.nullValue(fid);
    }

    // Example: for field ID N, if any 65230 entry has integer value N, doubleValueFailed is
    // returned and still carries the percentage. Otherwise a plain double value is returned.
    return calculatorProvider.getOrderMessage().streamOfLong(65230)
        .filter(f -> f.getInteger() == fid.getID())
        .findAny()
        .map(f -> CalculatorValues.doubleValueFailed(fid, pctInvested))
        .orElse(CalculatorValues.doubleValue(fid, pctInvested));
  }
}
