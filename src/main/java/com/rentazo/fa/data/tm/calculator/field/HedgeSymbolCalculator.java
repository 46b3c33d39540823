/*
 * Produces a hedge-symbol text field from order message field 709. For a single component the raw
 * field value is reported, but only for portfolio messages; anything else gets a null value. For a
 * composite, each target with a hedge symbol adds a "symbol: quantity; " entry, with the quantity
 * taken from HedgeQuantityCalculator. A composite with no targets gets a null value.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

public class HedgeSymbolCalculator extends AbstractCalculator {

  static final String SEMICOLON_SPACE_DELIM = "; ";
  static final String COLON_SPACE_DELIM = ": ";

  @Override
  public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {
    // Only portfolio messages carry a hedge symbol here, so any other message type yields a null
    // value rather than an empty string.
    if (!OrderMessages.isPortfolioMessage(calculatorProvider.getOrderMessage())) {
      return CalculatorValues.nullValue(fid);
    }
    return CalculatorValues.stringValue(fid, hedgeSymbol(calculatorProvider));
  }

  @Override
  public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider) {
    final Iterable<TargetCalculatorProvider> targets = compositeProvider.getTargets();
    if (Iterables.isEmpty(targets)) {
      return CalculatorValues.nullValue(fid);
    }
    return CalculatorValues.stringValue(fid, calculateHedgeSymbol(targets));
  }

  /**
   * Every entry ends with the "; " delimiter, including the last one. For example, targets ABC/100
   * and XYZ/50 give "ABC: 100; XYZ: 50; ". Providers without a symbol are skipped, and no quantity
   * is computed for them. If no provider has a symbol, the result is an empty string, not a null
   * value.
   */
  public static String calculateHedgeSymbol(final Iterable<? extends CalculatorProvider> calculatorProviders) {
    final StringBuilder builder = new StringBuilder();
    for (final CalculatorProvider calculatorProvider : calculatorProviders) {
      final String hedgeSymbol = hedgeSymbol(calculatorProvider);
      if (!hedgeSymbol.isEmpty()) {
        final long quantity = HedgeQuantityCalculator.hedgeQuantity(calculatorProvider);
        builder.append(hedgeSymbol);
        builder.append(COLON_SPACE_DELIM);
        builder.append(String.valueOf(quantity));
        builder.append(SEMICOLON_SPACE_DELIM);
      }
    }

    return builder.toString();
  }

  /**
   * Returns "" instead of null when field 709 is absent, so callers can test isEmpty without a
   * null check.
   */
  public static String hedgeSymbol(final CalculatorProvider calculatorProvider) {
    final OrderMessage message = calculatorProvider.getOrderMessage();
    final String hedgeField = message.getString(709);
    if (hedgeField != null) {
      return hedgeField;
    }
    return "";
  }
}
