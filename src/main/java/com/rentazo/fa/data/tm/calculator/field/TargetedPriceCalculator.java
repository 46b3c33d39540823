package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldOrderType;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.field.quantity.PendingQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * This calculator provides an implementation of the Calculator for <b>TARGETED_PRICE</b> calculated
 * field.
 */
public class TargetedPriceCalculator
    extends AbstractCalculator {

  /**
   * Implements the calculation of the <b>TARGETED_PRICE</b> field.
   * 
   * @param fid The client's field identifier.
   * @param calculatorProvider Provider of calculation data for the target TradeManager row.
   * @return Calculated value for the Composite provider.
   */
  @Override
  public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {

    /* Create and return the value. */
    return isNumericTargetedPrice(calculatorProvider.getOrderMessage()) ? CalculatorValues
        .priceValue(fid, calculateTargetedPrice(calculatorProvider), calculatorProvider.getSymbolData()) : CalculatorValues
            .stringValue(fid, "MKT");
  }

  /**
   * Implements the calculation of the <b>TARGETED_PRICE</b> field.
   * 
   * @param fid The client's field identifier.
   * @param compositeProvider The composite to examine.
   * @return Calculated value for the Composite provider.
   */
  @Override
  public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider) {

    /* Set up an iterable over the targets list or orders list. */
    final Iterable<? extends AbstractCalculatorProvider> entries = compositeProvider.hasTargets() ? compositeProvider.getTargets()
        : compositeProvider.getOrders();

    /* Create and return the value. */
    return Iterables.size(entries) == 1 ? calculateComponentValue(fid, entries.iterator().next())
        : CalculatorValues.doubleValue(fid, calculateAverageTargetedPrice(entries));
  }

  /**
   * Returns the name for the <code>TARGETED_PRICE_TYPE</code> field of the
   * <code>calculatorProvider</code> , which may be the empty string if in error.
   * 
   * @param calculatorProvider The provider to examine.
   * @return The name for the <code>TARGETED_PRICE_TYPE</code> field of the <code>calculatorProvider</code>
   *         .
   */
  static String calculateTargetedPriceType(final CalculatorProvider calculatorProvider) {

    /* Get the order message. */
    final OrderMessage message = calculatorProvider.getOrderMessage();

    /* Extract the Oder Type field from the message. */
    final OEFieldLong oTypeField = message.getLong(27);
    // An absent order type gives the empty string rather than null, which is the error case named
    // in the javadoc.
    if (oTypeField == null) {
      return "";
    }

    // The order type name comes from the integer order type code.
    return OEFieldOrderType.mapOrderTypeName(oTypeField.getInteger());
  }

  /**
   * Returns the targeted price for the <code>calculatorProvider</code> if it is a portfolio
   * message, or returns the pending targeted price for <code>message</code> using the calculated
   * pending quantity for <code>calculatorProvider</code>, if it is not.
   * <p>
   * Returns 0.0 on error cases.
   * 
   * @param calculatorProvider The provider to examine.
   * @return The targeted price for the <code>message</code> field of the <code>calculatorProvider</code>
   *         .
   */
  static double calculateTargetedPrice(final CalculatorProvider calculatorProvider) {

    /* Get the order message. */
    final OrderMessage message = calculatorProvider.getOrderMessage();

    /* Return the messaged targeted price if this is a portfolio message, else the pending order targeted price. */
    return OrderMessages.isPortfolioMessage(message) ? messageTargetedPrice(message) : pendingTargetedPrice(message);
  }

  /**
   * Returns <code>true</code> if the <code>OEFieldLong.ORDER_TYPE</code> is set, and the
   * <code>OEFieldDouble.PRICE</code> is set and nonzero in <code>message</code>, else
   * <code>false</code>.
   * 
   * @param message The message to examine.
   * @return <code>true</code> if the <code>message</code> is numeric.
   */
  static boolean isNumericTargetedPrice(final OrderMessage message) {

    /* Extract the Order Type field from the message. */
    final OEFieldLong oTypeField = message.getLong(27);
    // The order type must be present although its value is not checked. A priced message with no
    // order type is shown as "MKT" by calculateComponentValue.
    if (oTypeField == null) {
      return false;
    }

    /* Extract the Price field from the message. */
    final OEFieldDouble price = message.getDouble(61);
    if (price == null) {
      return false;
    }

    /* If the price is 0.0, consider it non-numeric. */
    if (price.getDouble() == 0.0) {
      // A zero price is treated like no price. Such an order shows "MKT" for its own row and is
      // left out of the composite average.
      return false;
    }

    /* The message is numerically targeted. */
    return true;
  }

  /**
   * Returns the messaged targeted price, which may be zero (e.g. market fill) or a numerical price.
   * 
   * @param message The message to examine.
   * @return The messaged targeted price.
   */
  static double messageTargetedPrice(final OrderMessage message) {

    /* Create a return value. */
    double targetedPrice = 0.0;

    /* Extract the Price field from the message. */
    final OEFieldDouble priceField = message.getDouble(61);
    // A missing price reads as 0.0, the same as an explicit zero price.
    if (priceField != null) {
      targetedPrice = priceField.getDouble();
    }

    /* Return the targeted price. */
    return targetedPrice;
  }

  /**
   * Returns the pending targeted price for <code>message</code>. If the message is limit or stop
   * limit, and the pending quantity is nonzero, the Price field is returned, else zero.
   * 
   * @param message The message to examine.
   * @return The targeted price for the <code>message</code>, or 0.0 if there is not a numeric
   *         targeted price.
   */
  static double pendingTargetedPrice(final OrderMessage message) {

    /* Calculate the pending quantity for this message. */
    final long pendingQuantity = PendingQuantityCalculator.orderPendingQuantity(message);

    /* Return no targeted price if there is no pending quantity. */
    if (pendingQuantity <= 0) {
      // With nothing pending, or pending below zero, there is no targeted price even for a limit
      // order.
      return 0.0;
    }

    /* Extract the Order Type field from the message. */
    final OEFieldLong oTypeField = message.getLong(27);
    // A missing order type on a non-portfolio message gives 0.0.
    if (oTypeField == null) {
      return 0.0;
    }

    /* Initialize the targeted price to zero as a default value. */
    double targetedPrice = 0.0;

    /* Extract the order type from the Order Type field. */
    final int oType = oTypeField.getInteger();
    // Only the two order types marked below carry a targeted price. Every other type gives 0.0,
    // even when the message has a price.
    switch (oType) {
      case 1:// limit order
      case 10:// stop limit order
        targetedPrice = messageTargetedPrice(message);
        break;
      default:
        break;
    }

    /* Return the targeted price. */
    return targetedPrice;
  }

  /**
   * Calculates a weighted average of the order targeted prices for this Composite. Orders without
   * a numeric or nonzero targeted price are skipped. If no orders have a targeted price, the
   * Composite's targeted price is 0 (null value).
   * 
   * @param calculatorProviders The Composite's members.
   * @return The average of the calculated values for this Composite provider's orders.
   */
  static double calculateAverageTargetedPrice(final Iterable<? extends CalculatorProvider> calculatorProviders) {

    /* Create the return values and initialize them to zero. */
    double targetedPriceSum = 0.0;
    // The sums give a share-weighted average. For example, 100 shares at 10.00 and 300 shares at
    // 12.00 give (1000 + 3600) / 400 = 11.50.
    double quantitySum = 0.0;

    /* Examine each order in the provider list. */
    for (final CalculatorProvider calculatorProvider : calculatorProviders) {

      /* Get the message for the current order. */
      final OrderMessage message = calculatorProvider.getOrderMessage();

      /* Ignore any non-numeric targeted price, since we have no default logic for it. */
      if (!isNumericTargetedPrice(message)) {
        // This test drops messages with no order type, no price or a zero price.
        continue;
      }

      /* Calculate the targeted price for the current order and skip it if it is zero. */
      final double targetedPrice = calculateTargetedPrice(calculatorProvider);
      // An order can pass the test above and still get 0.0 here, for example when nothing is
      // pending or the order type is not limit or stop limit. Such an order is skipped so it does
      // not add shares without any price.
      if (targetedPrice == 0.0) {
        continue;
      }

      /* Calculate the shares. */
      final int shares = SharesCalculator.sharesValue(calculatorProvider);

      /* Add to the sums. */
      targetedPriceSum += targetedPrice * shares;
      // The quantity is summed as a double. The product above is computed in double arithmetic
      // because targetedPrice is a double.
      quantitySum += shares;
    }

    /* Calculate the return value. */
    return averageTargetedPrice(targetedPriceSum, quantitySum);
  }

  /**
   * Returns the average targeted price that is <code>avgPrieSum / quantitySum</code> if the
   * <code>quantitySum</code> is positive, else zero.
   * 
   * @param avgPriceSum The sum of per-message total targeted prices, i.e. price times quantity.
   * @param quantitySum The sum of per-message quantities.
   * @return The composite weighted average targeted price.
   */
  static double averageTargetedPrice(final double avgPriceSum, final double quantitySum) {
    // If no order qualified, or the shares sum to zero or less, the result is 0.0 instead of a
    // division by zero.
    return quantitySum > 0.0 ? avgPriceSum / quantitySum : 0.0;
  }
}
