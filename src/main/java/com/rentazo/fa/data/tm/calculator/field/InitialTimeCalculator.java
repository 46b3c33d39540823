/*
 * Reports an order's initial time as a date-time value parsed from order message field 269. A
 * composite rolls the value up over its targets, or over its orders when it has no targets, and
 * gets a null value when the chosen collection is empty.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.base.CharMatcher;
import com.google.common.base.Optional;
import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.util.Util;

/**
 * Calculator for the initial time field.
 */
public class InitialTimeCalculator implements Calculator {

  @Override
  public CalculatorValue calculateCompositeValue(
      final TMField fid,
      final Composite compositeProvider) {

    final Iterable<? extends AbstractCalculatorProvider> calculatorProviders;
    if (compositeProvider.hasTargets()) {
      calculatorProviders = compositeProvider.getTargets();
    }
    else {
      calculatorProviders = compositeProvider.getOrders();
    }

    // Targets are preferred over orders, as in the held-state calculation. The rollup itself is
    // done by CalculatorValues over the chosen providers.
    return Iterables.isEmpty(calculatorProviders) ?
        CalculatorValues.nullValue(fid) :
        CalculatorValues.rollupValue(fid, calculatorProviders);
  }

  @Override
  public CalculatorValue calculateComponentValue(
      final TMField field,
      final CalculatorProvider calculatorProvider)
  {
    final Optional<Long> initTimeOptional = calcInitTime(calculatorProvider);
    final CalculatorValue value;
    // A missing or non-numeric time becomes a null value rather than a zero date-time.
    value = initTimeOptional.isPresent() ?
        CalculatorValues.dateTimeValue(field, initTimeOptional.get()) :
        CalculatorValues.nullValue(field);
    return value;
  }

  public static Optional<Long> calcInitTime(final CalculatorProvider calculatorProvider) {
    final OrderMessage message = calculatorProvider.getOrderMessage();
    final String timeString = message.getString(269);
    // The field must consist only of the characters 0 through 9. Values such as "-5" or "12:30:00"
    // are rejected as absent rather than parsed.
    if (timeString == null || !CharMatcher.inRange('0', '9').matchesAllOf(timeString)) {
      return Optional.absent();
    }
    return Optional.of(Util.parseLong(timeString));

  }
}
