/*
 * Computes the difference between the last-plus price and the arrival price, which is read through
 * the consolidated field 65514. Field 65249 expresses the difference in basis points of the
 * arrival price, and buy-side values are negated.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;

public class LastArrivalCalculator extends AbstractCalculator {

  @Override
  public CalculatorValue calculateComponentValue(final TMField field,
      final CalculatorProvider calculatorProvider) {
    final CalculatorValue arrivalValue = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65514")
        .calculateComponentValue(calculatorProvider);
    // With no arrival price there is nothing to compare against, so the result is null.
    if (arrivalValue.isNullOrEmpty()) {
      return CalculatorValues.nullValue(field);
    }
    final double arrival = arrivalValue.doubleValue();
    final double lastPlus = Calculators.lastPlus(calculatorProvider.getSymbolData());
    double lastArrivalValue = lastPlus - arrival;
    // assessment field: difference in basis points
    if (field.getID() == 65249) {
      // Example: arrival 100 and last-plus 101 give 1 / 100 * 10000 = 100 basis points.
      lastArrivalValue /= arrival;
      lastArrivalValue *= 10000;
    }
    if (Calculators.isBuySide(calculatorProvider)) {
      // Buy-side results are negated, so the same 100 becomes -100 for a buy.
      lastArrivalValue *= -1;
    }
    return CalculatorValues.doubleValue(field, lastArrivalValue);
  }
}
