/*
 * Compares the last-plus price with a term VWAP taken from analytics field 41556. The result is
 * null when the VWAP is missing or zero. Field 65251 expresses the difference in basis points of
 * the VWAP, and buy-side values are negated.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.analytics.AnalyticsCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

public class LastVwapCalculator extends AbstractCalculator {

  @Override
  public CalculatorValue calculateComponentValue(final TMField field,
      final CalculatorProvider calculatorProvider)
  {
    final CalculatorValue termVwapValue = termVwap(calculatorProvider);
    if (termVwapValue.isNullOrEmpty()) {
      return CalculatorValues.nullValue(field);
    }
    final double termVwap = termVwapValue.doubleValue();
    // A zero VWAP is treated as unavailable, which also keeps the basis-point branch from dividing
    // by zero.
    if (termVwap == 0) {
      return CalculatorValues.nullValue(field);
    }
    final double lastPlus = Calculators.lastPlus(calculatorProvider.getSymbolData());
    double lastArrivalValue = lastPlus - termVwap;
    // assessment field: difference in basis points
    if (field.getID() == 65251) {
      // Example: VWAP 50 and last-plus 49 give -1 / 50 * 10000 = -200 basis points, which becomes
      // 200 for a buy.
      lastArrivalValue /= termVwap;
      lastArrivalValue *= 10000;
    }
    if (Calculators.isBuySide(calculatorProvider)) {
      lastArrivalValue *= -1;
    }

    return CalculatorValues.doubleValue(field, lastArrivalValue);
  }

  /**
   * Reads the term VWAP through AnalyticsCalculator for analytics field 41556; callers must check
   * for a null or empty result.
   */
  public CalculatorValue termVwap(final CalculatorProvider calculatorProvider) {
    return AnalyticsCalculator.analyticsFieldIdValue(41556, calculatorProvider);
  }
}
