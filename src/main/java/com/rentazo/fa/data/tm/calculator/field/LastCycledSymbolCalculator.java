/*
 * Reports a boolean flag computed by CustomFieldMath.isLastCycledSymbol from the provider's symbol
 * data. No composite override is present, so composite values come from AbstractCalculator.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.CustomFieldMath;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * Provides the calculation for the last cycled symbol flag.
 */
public class LastCycledSymbolCalculator extends AbstractCalculator {
  @Override
  public CalculatorValue calculateComponentValue(final TMField field,
      final CalculatorProvider calculatorProvider) {
    return CalculatorValues.booleanValue(field, CustomFieldMath.isLastCycledSymbol(calculatorProvider.getSymbolData()));
  }

}
