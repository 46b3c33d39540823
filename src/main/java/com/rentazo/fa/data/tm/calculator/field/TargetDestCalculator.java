package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * This calculator provides an implementation of the <b>TARGET_DEST</b> calculated field.
 */
public class TargetDestCalculator
    extends AbstractCalculator {

  /**
   * Implements the calculation of the <b>TARGET_DEST</b> field.
   *
   * @param fid                The client's field identifier.
   * @param calculatorProvider Provider of calculation data for the target TradeManager row.
   * @return Calculated value for the Composite provider.
   */
  @Override
  public CalculatorValue calculateComponentValue(final TMField fid,
      final CalculatorProvider calculatorProvider) {

    // The dest is read straight from the order message with no fallback. Whatever getString
    // returns for that field, including nothing when it is absent, is passed on unchanged to
    // CalculatorValues.valueOf.
    return CalculatorValues.valueOf(fid, calculateTargetDest(calculatorProvider));
  }

  /**
   * Calculates the dest for this target, using the current best available data.
   *
   * @param calculatorProvider Provider of calculation data for this Composite.
   * @return Calculated value for this Composite.
   */
  static String calculateTargetDest(final CalculatorProvider calculatorProvider) {

    /* Get the order message. */
    final OrderMessage message = calculatorProvider.getOrderMessage();

    /* Extract the Dest name from the message. */
    return message.getString(36969);
  }
}
