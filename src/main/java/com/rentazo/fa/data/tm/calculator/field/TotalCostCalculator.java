package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.quantity.CompletedQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

/**
 * This calculator provides an implementation of the <b>TOTAL_COST</b> calculated field.
 */
public class TotalCostCalculator
    extends AbstractCalculator {

  /**
   * Implements the calculation of the <b>TOTAL_COST</b> field for an Order.
   *
   * @param fid                The client's field identifier.
   * @param calculatorProvider Provider of calculation data for the target TradeManager row.
   * @return Calculated value for this Composite provider.
   */
  @Override
  public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {

    /* Calculate the total cost for this order. */
    final double totalCost = totalCost(calculatorProvider);

    /* Return the total cost value. */
    return CalculatorValues.doubleValue(fid, totalCost);
  }

  /**
   * Implements the calculation of the <b>TOTAL_COST</b> field for an Order group.
   *
   * @param fid               The client's field identifier.
   * @param compositeProvider Provider of calculation data for the target TradeManager row.
   * @return Calculated value for this Composite provider.
   */
  @Override
  public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider) {

    // A pairs head gets a signed sum with a currency check. Every other composite gets a plain
    // unsigned sum.
    if (compositeProvider.isHeadFor(Multileg.PAIRS)) {
      return totalCostSumPairs(fid, compositeProvider);
    }

    /* Calculate the total cost sum for the orders in this composite. */
    final double totalCostSum = totalCostSum(compositeProvider);

    /* Return the total cost value. */
    return CalculatorValues.doubleValue(fid, totalCostSum);
  }

  /**
   * Calculates a market value sum for the Composite's orders. If a pairs order is "buy side", this
   * orders market value is added, otherwise the order's market value is subtracted.
   *
   * @param fid      The client's field identifier.
   * @param provider Container for per-order market value data.
   * @return The calculated market value of the <code>provider</code> order group.
   */
  private static CalculatorValue totalCostSumPairs(final TMField fid, final Composite provider) {

    // This is a net amount and may end up negative when the sell legs outweigh the buy legs.
    double marketValue = 0.0;

    // use the first executed currency and compare to any other executions
    String prevCurrency = null;

    // The first order fixes the reference currency, and every later order is compared against it.
    for (final CalculatorProvider calculatorProvider : provider.getOrders()) {

      // when the symbol currency changes, cancel the calculation and return nothing
      final String currentCurrency = Calculators.getSymbolCurrencyName(calculatorProvider.getSymbolData());
      // A second currency abandons the whole sum with a null value, so amounts in different
      // currencies are never added. Names that differ only in case count as the same currency.
      if (prevCurrency != null && !prevCurrency.equalsIgnoreCase(currentCurrency)) {
        return CalculatorValues.nullValue(fid);
      }
      prevCurrency = currentCurrency;

      // Only pairs legs are signed: a buy side leg adds and any other leg subtracts. Orders in the
      // group that are not pairs always add. Example: a buy leg costing 5000 and a sell leg
      // costing 4800 give 200.
      if (Multileg.isPairs(calculatorProvider.getOrderMessage())) {

        if (Calculators.isBuySide(calculatorProvider)) {
          marketValue += totalCost(calculatorProvider);
        } else {
          marketValue -= totalCost(calculatorProvider);
        }
      } else {
        marketValue += totalCost(calculatorProvider);
      }
    }

    /* Create and return the calculated value. */
    return CalculatorValues.doubleValue(fid, marketValue);
  }

  /**
   * Calculates a sum of the total cost for the target or order.
   *
   * @param provider The source of the powerful calculation information.
   * @return The sum of the total cost for the target or order.
   */
  public static double totalCostSum(final Composite provider) {

    // Orders take precedence. Targets are summed only when the composite has no orders, so the two
    // are never added together.
    return (provider.hasOrders() ? provider.getOrders() : provider.getTargets()).stream()
        .mapToDouble(TotalCostCalculator::totalCost)
        .sum();
  }

  /**
   * Calculates the total cost of the <code>calculatorProvider</code> as the completed quantity
   * times the average price. For futures with a defined contract size this is scaled by the
   * TickValue / TickIncrement, and for options with a defined contract size by the contract size.
   *
   * @param calculatorProvider The calculation data source.
   * @return The total cost of the <code>calculatorProvider</code>.
   */
  public static double totalCost(final CalculatorProvider calculatorProvider) {

    final OrderMessage message = calculatorProvider.getOrderMessage();
    // Get the completed quantity field.
    final int shares = CompletedQuantityCalculator.calculateCompletedQuantity(message);
    final double avgPx = AveragePriceCalculator.averagePrice(calculatorProvider);
    // The base cost is completed quantity times average price. For example, 200 shares at 25.50
    // give 5100.0, and any instrument scaling is applied after this.
    double totalCost = totalCost(shares, avgPx);
    final SymbolData symbolData = calculatorProvider.getSymbolData();

    // The amount of a multiplier depends on the instrument category
    if (symbolData.isFuture()) {
      totalCost = totalCostOfFuture(symbolData, totalCost);
    } else if (symbolData.isAnyOption()) {
      totalCost = totalCostOfOption(symbolData, totalCost);
    }

    return totalCost;
  }

  /**
   * The cost is scaled by tick value per tick increment. For example, a tick value of 12.50 and an
   * increment of 0.25 multiply the cost by 50. The contract size only gates the scaling: at zero
   * or below the cost is left unscaled, and the size itself is never a factor.
   */
  private static double totalCostOfFuture(final SymbolData symbolData, double totalCost) {
    // scale by tick value / tick increment only when a contract size is defined
    final int contractSize = Calculators.contractSize(symbolData);
    if (contractSize > 0) {
      final double tickValue = Calculators.tickValue(symbolData);
      final double tickIncrement = Calculators.tickIncrement(symbolData);
      totalCost *= tickValue / tickIncrement;
    }
    return totalCost;
  }

  /**
   * The cost is multiplied by the contract size when that size is positive. For example, 2
   * contracts at 3.10 with a size of 100 give 620.0. A size of zero or below leaves the cost
   * unscaled.
   */
  private static double totalCostOfOption(final SymbolData symbolData, double totalCost) {
    final int contractSize = Calculators.contractSize(symbolData);
    if (contractSize > 0) {
      totalCost *= contractSize;
    }
    return totalCost;
  }

  /**
   * Returns the product of the arguments.
   *
   * @param shares The number of shares
   * @param avgPx  The average price.
   * @return The total cost.
   */
  static double totalCost(final int shares, final double avgPx) {
    // An int times a double is computed in double arithmetic, so a large share count does not
    // overflow int.
    return shares * avgPx;
  }
}
