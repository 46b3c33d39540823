/*
 * Builds a one-line quote string: bid size, bid, ask and ask size, read from the symbol data. For
 * example, sizes 300 and 200 with bid 10.5 and ask 10.55 give "(300) 10.5 x 10.55 (200)". A size
 * that is not available shows as 0 through the default argument.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

public class NbboCalculator extends AbstractCalculator {

  @Override
  public CalculatorValue calculateComponentValue(final TMField field, final CalculatorProvider calculatorProvider) {
    final SymbolData symbolData = calculatorProvider.getSymbolData();

    final long bSize = Calculators.getSize(symbolData, 112, 0L);
    final long aSize = Calculators.getSize(symbolData, 103, 0L);
    final double bid = Calculators.bbid(symbolData);
    final double ask = Calculators.bask(symbolData);
    return CalculatorValues.stringValue(field, "(" + bSize + ") " + bid + " x " + ask + " (" + aSize + ")");
  }
}
