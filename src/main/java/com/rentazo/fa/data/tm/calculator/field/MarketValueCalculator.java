/*
 * Values a position at market price. Quantity comes from the long side, the short side or both,
 * chosen by field ID. For futures the value is scaled by tick value over tick increment. A future
 * without positive tick data yields NaN, which shows as "#ERR". Composite rows use a pairs path
 * for pairs heads and the inherited summary over targets or orders otherwise.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.position.PositionSide;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.util.OEUtil;

public class MarketValueCalculator extends AbstractCalculator {

  @Override
  public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {
    final PositionSide side;
    // Field IDs 65084 and 65424 read the sell-side quantity, 65085 and 65423 read the buy side,
    // and any other ID adds both sides.
    switch (fid.getID()) {
    case 65084:
    case 65424:
      side = PositionSide.SHORT;
      break;
    case 65085:
    case 65423:
      side = PositionSide.LONG;
      break;
    default:
      side = PositionSide.NONE;
    }

    final double marketValue = marketValue(side, calculatorProvider);
    if (Double.isNaN(marketValue)) {
      return CalculatorValues.stringValue(fid, "#ERR");
    }
    return CalculatorValues.doubleValue(fid, Double.valueOf(marketValue));
  }

  @Override
  public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider) {
    // Pairs heads get a signed net value; every other composite goes to getSummaryValue over its
    // targets if present, else its orders.
    if (compositeProvider.isHeadFor(Multileg.PAIRS)) {
      return marketValuePairs(fid, compositeProvider);
    }
    return getSummaryValue(fid, compositeProvider.hasTargets() ? compositeProvider.getTargets() : compositeProvider.getOrders());
  }

  /**
   * Adds buy-leg values and subtracts sell-leg values of pair orders, so a hedged pair nets out.
   * Orders that are not pairs add both sides. Legs must all share one currency, compared without
   * case, or the whole result is null instead of mixing currencies.
   */
  private static CalculatorValue marketValuePairs(final TMField fid, final Composite provider) {
    double marketValue = 0.0;
    String prevCurrency = null;

    for (final CalculatorProvider calculatorProvider : provider.getOrders()) {
      final String currentCurrency = Calculators.getSymbolCurrencyName(calculatorProvider.getSymbolData());
      if (((prevCurrency != null) && !prevCurrency.equalsIgnoreCase(currentCurrency))) {
        return CalculatorValues.nullValue(fid);
      }
      prevCurrency = currentCurrency;

      if (Multileg.isPairs(calculatorProvider.getOrderMessage())) {
        if (Calculators.isBuySide(calculatorProvider)) {
          marketValue += marketValue(Calculators.buySideQuantity(calculatorProvider), calculatorProvider);
        } else {
          marketValue -= marketValue(Calculators.sellSideQuantity(calculatorProvider), calculatorProvider);
        }
      } else {
        marketValue += marketValue(Calculators.buySideQuantity(calculatorProvider) + Calculators.sellSideQuantity(calculatorProvider), calculatorProvider);
      }
    }

    return CalculatorValues.doubleValue(fid, Double.valueOf(marketValue));
  }

  public static double marketValue(final PositionSide side, final CalculatorProvider calculatorProvider) {
    final long sideQuantity = marketValueSideQuantity(side, calculatorProvider);
    return marketValue(sideQuantity, calculatorProvider);
  }

  private static double marketValue(final long sideQuantity, final CalculatorProvider calcProvider) {
    final OrderMessage orderMessage = calcProvider.getOrderMessage();
    final double marketPrice = MarketPriceCalculator.marketPrice(calcProvider);
    final double entryPrice = EntryPriceCalculator.price(orderMessage);

    double tickRatio = 1.0d;
    if (calcProvider.isFuture()) {
      final double tickValue = OEUtil.getTickValue(calcProvider.getSymbolData());
      // The tick increment is looked up for the current market price, since it may vary with price
      // level.
      final double tickIncrement = calcProvider.getSymbolData().getTickIncrement(marketPrice);

      // Example: tick value 12.5 and increment 0.25 give a ratio of 50. A zero or negative figure
      // returns NaN at once rather than a wrong scale.
      if ((tickValue > 0) && (tickIncrement > 0)) {
        tickRatio = tickValue / tickIncrement;
      } else {
        return Double.NaN;
      }
    }

    return marketValueOp(entryPrice, marketPrice, sideQuantity, tickRatio);
  }

  /**
   * Cost plus unrealized gain. Example: entry 10, market 12, quantity 100 and ratio 1 give 1000 +
   * 200 = 1200, which is algebraically market times quantity times ratio.
   */
  private static double marketValueOp(final double entryPrice, final double marketPrice, final long sideQuantity, final double tickRatio) {
    return ((entryPrice * sideQuantity) * tickRatio) + ((marketPrice - entryPrice) * sideQuantity * tickRatio);
  }

  private static long marketValueSideQuantity(final PositionSide side, final CalculatorProvider calculatorProvider) {
    final long sideQuantity;
    switch (side) {
    case LONG:
      sideQuantity = Calculators.buySideQuantity(calculatorProvider);
      break;
    case SHORT:
      sideQuantity = Calculators.sellSideQuantity(calculatorProvider);
      break;
    default:
      sideQuantity = Calculators.buySideQuantity(calculatorProvider) + Calculators.sellSideQuantity(calculatorProvider);
      break;
    }
    return sideQuantity;
  }
}
