/*
 * Reports an order's held state as an integer taken from the OE held-state field. An absent field
 * counts as normal (0), and portfolio messages report -1. A composite takes the state of its first
 * target, or of its first order when it has no targets. The static predicates let other code test
 * held, held-pending and holdable-or-pausable conditions straight from messages and composites.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.PendingCalculators;
import com.rentazo.fa.data.tm.calculator.field.quantity.PendingQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

import java.util.Iterator;

public class HeldStateCalculator extends AbstractCalculator {

  /**
   * The normal (not held) state, also used when the held-state field is absent. isOrderHeld treats
   * any larger value as held.
   */
  private static final Integer OE_STATE_NORMAL = 0;

  private static Integer orderHeldState(final OrderMessage message) {
    final OEFieldLong heldField = message.getOEFieldLong(OEFieldIDs.iOE_HELD_STATE);
    if (heldField != null) {
      return heldField.getInteger();
    }
    return OE_STATE_NORMAL;
  }

  /**
   * The -1 for portfolio messages appears only in the calculated field value. isOrderHeld reads
   * orderHeldState directly and never sees it.
   */
  private static Integer heldState(final CalculatorProvider calcProvider) {
    OrderMessage message = calcProvider.getOrderMessage();
    if (OrderMessages.isPortfolioMessage(message)) {
      return -1;
    }
    return orderHeldState(message);
  }

  public static boolean isOrderHeld(final OrderMessage message) {
    return orderHeldState(message) > OE_STATE_NORMAL;
  }

  @Override
  public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {
    final Integer heldState = heldState(calculatorProvider);
    return CalculatorValues.integerValue(fid, heldState);
  }

  @Override
  public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider) {
    final Iterable<? extends AbstractCalculatorProvider> calculatorProviders;
    // Targets take priority over orders, and only the first provider is consulted, so the
    // composite shows one element's state rather than a combination. An empty collection leaves
    // the value at 0.
    if (compositeProvider.hasTargets()) {
      calculatorProviders = compositeProvider.getTargets();
    }
    else {
      calculatorProviders = compositeProvider.getOrders();
    }

    Integer heldState = OE_STATE_NORMAL;
    final Iterator<? extends AbstractCalculatorProvider> iterator = calculatorProviders.iterator();
    if (iterator.hasNext()) {
      final AbstractCalculatorProvider calculatorProvider = iterator.next();
      heldState = heldState(calculatorProvider);
    }
    return CalculatorValues.integerValue(fid, heldState);
  }

  /**
   * True only when the held-state field is present and equals exactly 1. Values such as 2 are held
   * according to isOrderHeld but are not held-pending.
   */
  public static boolean isHeldPending(final OEMessage message) {
    final OEFieldLong actionField = message.getOEFieldLong(OEFieldIDs.iOE_HELD_STATE);
    return actionField != null && actionField.getInteger() == 1;
  }

  /**
   * Summary composites, composites without orders and MLS head composites are never holdable or
   * pausable.
   */
  public static boolean isHoldableOrPausable(final Composite compositeProvider) {
    if (compositeProvider.isSummary()) {
      return false;
    }
    if (!compositeProvider.hasOrders()) {
      return false;
    }
    if (compositeProvider.isHeadFor(Multileg.MLS)) {
      return false;
    }
    // Scans for the first pending, non-MLS order that is not skipped by the filter below; that
    // single order decides the result. If every order is skipped or non-pending, the result is
    // false.
    for (final OrderCalculatorProvider calculatorProvider : compositeProvider.getOrders()) {
      if (CalculatorProviders.isPendingProvider(calculatorProvider)) {
        if (!CalculatorProviders.IS_MLS.test(calculatorProvider)) {

          final OrderMessage orderMessage = calculatorProvider.getOrderMessage();
          // Because && binds tighter than ||, the leaves check applies only to the done-for-day
          // case. Position, pending-canceled and pending-completed orders are always skipped,
          // while a done-for-day order with 200 shares left is still considered.
          if (OrderMessages.isPositionMessage(orderMessage)
              || PendingCalculators.isPendingCanceled(orderMessage)
              || PendingCalculators.isPendingCompleted(orderMessage)
              || PendingCalculators.isPendingDoneForDay(orderMessage)
              && PendingQuantityCalculator.sharesLeaves(orderMessage) <= 0) {
            continue;
          }
          // The order must both allow hold or pause and not be pending-rejected.
          final boolean canHoldOrPause = orderMessage.canHoldOrPause();
          final boolean isNotRejected = isNotRejected(orderMessage);
          return canHoldOrPause && isNotRejected;
        }
      }
    }
    return false;
  }

  public static boolean isNotRejected(final OrderMessage orderMessage) {
    return !PendingCalculators.isPendingRejected(orderMessage);
  }
}
