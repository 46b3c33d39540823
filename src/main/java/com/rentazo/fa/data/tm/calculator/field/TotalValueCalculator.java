package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * This calculator provides an implementation of the Calculator for <b>TOTAL_VALUE</b> calculated
 * field.
 */
public class TotalValueCalculator
    extends AbstractCalculator {

  /**
   * Implements the calculation of the <b>TOTAL_VALUE</b> field.
   * 
   * @param fid The client's field identifier.
   * @param calculatorProvider Provider of calculation data for the target TradeManager row.
   * @return Calculated value for the Composite provider.
   */
  @Override
  public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {

    /* Create and return the value. */
    return CalculatorValues.doubleValue(fid, totalValue(calculatorProvider));
  }

  /**
   * Implements the calculation of the <b>TOTAL_VALUE</b> field.
   * 
   * @param fid The client's field identifier.
   * @param compositeProvider Provider of calculation data for the target TradeManager row.
   * @return Calculated value for the Composite provider.
   */
  @Override
  public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider) {

    double totalValueSum = 0.0;
    
    // With targets present, leaves value comes only from the targets and completed value only from
    // the orders. The orders' own leaves value is not added.
    if (compositeProvider.hasTargets()) {
      double targetLeaves = compositeProvider.getTargets().stream()
          .mapToDouble(LeavesValueCalculator::leavesValue)
          .sum();

      double orderCompletedValue = compositeProvider.getOrders().stream()
          .mapToDouble(CompletedValueCalculator::completedValue)
          .sum();

      totalValueSum = targetLeaves + orderCompletedValue;
    } else {
      // Without targets, each order contributes its leaves value plus its completed value, as in
      // totalValue.
      totalValueSum = compositeProvider.getOrders().stream()
          .mapToDouble(TotalValueCalculator::totalValue)
          .sum();
    }

    return CalculatorValues.doubleValue(fid, totalValueSum);
  }

  /**
   * Provides the total value for the client view of an order, as the sum of its leaves value and
   * its completed value.
   *
   * @param calculatorProvider The source of the powerful calculation information.
   * @return The total value for the client view of an order.
   */
  public static double totalValue(final CalculatorProvider calculatorProvider) {
    // For example, a leaves value of 3000 plus a completed value of 7000 gives a total value of
    // 10000.
    final double leavesValue = LeavesValueCalculator.leavesValue(calculatorProvider);
    final double completedValue = CompletedValueCalculator.completedValue(calculatorProvider);
    return leavesValue + completedValue;
  }
}
