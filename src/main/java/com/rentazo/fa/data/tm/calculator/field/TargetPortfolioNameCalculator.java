package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * This calculator provides an implementation of the <b>TARGET_PORTFOLIO_NAME</b> calculated field.
 */
public class TargetPortfolioNameCalculator
    extends AbstractCalculator {

  /**
   * Implements the calculation of the <b>TARGET_PORTFOLIO_NAME</b> field.
   *
   * @param fieldId            The client's field identifier.
   * @param calculatorProvider Provider of calculation data for the target TradeManager row.
   * @return Calculated value for the Composite provider.
   */
  @Override
  public CalculatorValue calculateComponentValue(final TMField fieldId,
      final CalculatorProvider calculatorProvider) {

    /* Get the name of the portfolio from the message. */
    final String targetPortfolioName = targetPortfolioName(calculatorProvider);

    /* Create a calculator CalculatorValue from the field identifier and the value, and return it. */
    return CalculatorValues.valueOf(fieldId, targetPortfolioName);
  }

  /**
   * Calculates the portfolio name for this target, using the current best available data.
   *
   * @param calculatorProvider Provider of calculation data for this Composite.
   * @return Calculated value for this Composite.
   */
  public static String targetPortfolioName(final CalculatorProvider calculatorProvider) {

    /* Get the order message from the provider. */
    final OrderMessage message = calculatorProvider.getOrderMessage();

    /* Extract the name of the portfolio from the message and return it. */
    return targetPortfolioField(message);
  }

  /**
   * Extracts the Portfolio name from the message.
   *
   * @param message The <code>OrderMessage</code> to get the Portfolio name from.
   * @return The Portfolio name as extracted from the message.
   */
  public static String targetPortfolioField(final OrderMessage message) {

    /* Extract the Portfolio name from the message and return it. */
    return message.getString(717);
  }
}
