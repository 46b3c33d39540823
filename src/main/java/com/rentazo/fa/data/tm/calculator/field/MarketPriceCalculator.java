/*
 * The component price comes from PositionCalculators.oePriceOrBidAsk, using the symbol data and
 * order message held by the provider. A second path does the same using cloned position
 * order-entry defaults. On that path any exception is printed through StringOut and the price
 * falls back to 0.0, so callers cannot tell a failure from a real zero price.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;
import com.rentazo.fa.data.tm.calculator.field.position.PositionCalculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.util.StringOut;

/**
 * Calculates the market price for a given symbol and order message
 */
public class MarketPriceCalculator extends AbstractCalculator {

  @Override
  public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {
    // Boxed because CalculatorValues.doubleValue takes a Double.
    final double price = marketPrice(calculatorProvider);
    return CalculatorValues.doubleValue(fid, Double.valueOf(price));
  }

  public static double marketPrice(final CalculatorProvider calculatorProvider) {
    final SymbolData symbolData = calculatorProvider.getSymbolData();
    final OrderMessage message = calculatorProvider.getOrderMessage();

    return PositionCalculators.oePriceOrBidAsk(symbolData, message);
  }

  /**
   * Both catch blocks only print the message, so the method never throws and returns 0.0 whenever
   * the lookup or pricing fails.
   */
  public static double marketPriceFromPositionDefaults(final SymbolData symbolData, final OrderMessage orderMessage) {
    double price = 0.0d;
    try {
      final OrderEntryDefaults oeDefaults = PositionCalculators.getPositionClonedOrderEntryDefaults();

      price = PositionCalculators.oePriceOrBidAsk(symbolData, orderMessage, oeDefaults);
    } catch (final IllegalArgumentException e) {
      StringOut.println(e.getMessage());
    } catch (final Exception e) {
      StringOut.println(e.getMessage());
    }

    return price;
  }

  /**
   * Convenience overload that unpacks the provider and hands off to the symbol and message
   * overload.
   */
  public static double marketPriceFromPositionDefaults(final CalculatorProvider calculatorProvider) {
    final SymbolData symbolData = calculatorProvider.getSymbolData();
    final OrderMessage orderMessage = calculatorProvider.getOrderMessage();
    return marketPriceFromPositionDefaults(symbolData, orderMessage);
  }
}
