/*
 * Computes the money value of the quantity still to be filled on an order or target: the leaves
 * quantity times the symbol's last price, scaled by contract size for options or by the tick ratio
 * for futures. Target (portfolio) messages take leaves from LeavesQuantityCalculator, and plain
 * orders read the shares-leaves field. A composite row sums the values of its targets if it has
 * any, and otherwise the values of its orders.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.quantity.LeavesQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.util.OEUtil;

public class LeavesValueCalculator extends AbstractCalculator {

  @Override
  public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {
    // The primitive result of leavesValue is boxed because CalculatorValues.doubleValue takes a
    // Double.
    return CalculatorValues.doubleValue(fid, Double.valueOf(leavesValue(calculatorProvider)));
  }

  @Override
  public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider) {
    // Targets win over orders, so a composite that has targets never adds in its orders' leaves.
    final Iterable<? extends AbstractCalculatorProvider> entries = compositeProvider.hasTargets() ? compositeProvider.getTargets() : compositeProvider.getOrders();
    return CalculatorValues.sumValue(fid, entries);
  }

  /**
   * Example: last 25.0 and 200 leaves gives 5000.0; an option with contract size 100 then gives
   * 500000.0. A future with tick value 12.5 and tick increment 0.25 is multiplied by 50 instead.
   */
  public static double leavesValue(final CalculatorProvider calcProvider) {
    double leavesValue = 0.0d;

    final SymbolData symbolData = calcProvider.getSymbolData();
    final double last = Calculators.last(symbolData);

    final OrderMessage message = calcProvider.getOrderMessage();
    if (OrderMessages.isPortfolioMessage(message)) {
      leavesValue = targetLeavesValue(message, last);
    } else {
      leavesValue = orderLeavesValue(message, last);
    }

    if (symbolData.isOption()) {
      int contractSize = Calculators.contractSize(symbolData);
      // A contract size of zero or less from the symbol data falls back to the multiplier carried
      // on the order message.
      if (contractSize <= 0) {
        contractSize = OEUtil.getOptionsContractMultiplier(message);
      }
      leavesValue *= contractSize;
    } else if (symbolData.isFuture()) {
      final double tickValue = Calculators.tickValue(symbolData);
      final double tickInc = Calculators.tickIncrement(symbolData);
      // Both tick figures must be positive, because a zero increment would divide by zero;
      // otherwise the symbol's contract size is used as the multiplier.
      if ((tickValue > 0) && (tickInc > 0)) {
        leavesValue *= tickValue / tickInc;
      } else {
        leavesValue *= Calculators.contractSize(symbolData);
      }
    }

    return leavesValue;
  }

  static double targetLeavesValue(final OrderMessage message, final double last) {
    final int leaves = LeavesQuantityCalculator.targetLeaves(message);
    return leavesValue(last, leaves);
  }

  static double orderLeavesValue(final OrderMessage message, final double last) {
    final OEFieldLong sharesLeaves = message.getOEFieldLong(OEFieldIDs.iOE_SHARES_LEAVES);
    if (sharesLeaves != null) {
      final int leaves = sharesLeaves.getInteger();
      return leavesValue(last, leaves);
    }

    // An order message without a shares-leaves field is valued at 0.0 rather than treated as an
    // error.
    return 0.0;
  }

  static double leavesValue(final double last, final int leaves) {
    return last * leaves;
  }
}
