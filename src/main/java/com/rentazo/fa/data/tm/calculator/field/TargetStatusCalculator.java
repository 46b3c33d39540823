package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.target.TargetUtil;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProviders;
import com.rentazo.fa.data.tm.calculator.provider.TargetCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * This calculator provides an implementation of the <b>TARGET_STATUS</b> calculated field.
 */
public class TargetStatusCalculator
    extends AbstractCalculator {

  /**
   * Implements the calculation of the <b>TARGET_STATUS</b> field.
   *
   * @param fid                The client's field identifier.
   * @param calculatorProvider Provider of calculator data for the target TradeManager row.
   * @return Calculated value for the calculator provider.
   */
  @Override
  public CalculatorValue calculateComponentValue(final TMField fid,
      final CalculatorProvider calculatorProvider) {

    // Each row's own status comes from TargetUtil. Only the composite row below applies the
    // accepted and pending rules.
    String returnValue = TargetUtil.getTargetStatus(calculatorProvider);
    // The status string is wrapped as a string value without further mapping.
    return CalculatorValues.stringValue(fid, returnValue);
  }

  /**
   * Implements the calculation of the <b>TARGET_STATUS</b> field.
   *
   * @param fid               The client's field identifier.
   * @param compositeProvider Provider of calculator data for the Composite.
   * @return Calculated value for the calculator provider.
   */
  @Override
  public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider) {

    // A composite with no targets shows an empty status instead of a status rolled up from its
    // orders.
    if (!compositeProvider.hasTargets()) {
      return CalculatorValues.nullValue(fid);
    }

    // perform any situation specific processing of the target and return value
    final Iterable<TargetCalculatorProvider> entries = compositeProvider.getTargets();
    // The order of these checks is the rule. A single accepted target anywhere sends the composite
    // to the normal rollup. Only when no target is accepted does pending modify win over pending
    // cancel, and either wins over UNACCEPTED. Example: if none is accepted and one target is pend
    // cancel and another pend modify, the result is MODIFY_PEND_STATUS. The targets are walked up
    // to three times here, so getTargets() must return an Iterable that can be iterated
    // repeatedly.
    if (!hasTargetStateAccepted(entries)) {
      if (hasTargetStatePendMod(entries)) {
        return CalculatorValues.stringValue(fid, TargetUtil.MODIFY_PEND_STATUS);
      } else if (hasTargetStatePendCancel(entries)) {
        return CalculatorValues.stringValue(fid, TargetUtil.CXL_PEND_STATUS);
      } else {
        return CalculatorValues.stringValue(fid, TargetUtil.UNACCEPTED);
      }
    }

    // If all or part of the Composite is accepted, perform the standard rollup value handling.
    return CalculatorValues.rollupValue(fid, entries);
  }

  /**
   * Returns <code>true</code> if some part of the target is in a pending modify state.
   *
   * @param calculatorProviders The providers comprising the target.
   * @return <code>true</code> if some part of the target is in a modify pending state.
   */
  public static boolean hasTargetStatePendMod(final Iterable<? extends CalculatorProvider> calculatorProviders) {

    /* Examine each provider in the list. */
    for (CalculatorProvider calculatorProvider : calculatorProviders) {

      /* Test if this provider is in a modify pending state. */
      boolean modifyPending = isTargetStatePendMod(calculatorProvider);

      /* Return true if this provider is in a modify pending state. */
      if (modifyPending) {
        // Stops at the first match. An empty Iterable gives false.
        return true;
      }
    }

    /* Return false since no provides are in a modify pending state. */
    return false;
  }

  /**
   * Returns <code>true</code> if some part of the target is in a pending cancel state.
   *
   * @param calculatorProviders The providers comprising the target.
   * @return <code>true</code> if some part of the target is in a cancel pending state.
   */
  public static boolean hasTargetStatePendCancel(final Iterable<? extends CalculatorProvider> calculatorProviders) {

    /* Examine each provider in the list. */
    for (CalculatorProvider calculatorProvider : calculatorProviders) {

      /* Test if this provider is in a cancel pending state. */
      final boolean cancelPending = isTargetStatePendCancel(calculatorProvider);

      /* Return true if this provider is in a cancel pending state. */
      if (cancelPending) {
        // Stops at the first match. An empty Iterable gives false.
        return true;
      }
    }

    /* Return false since no provides are in a cancel pending state. */
    return false;
  }

  /**
   * Returns <code>true</code> if some part of the target is in an Accepted state.
   *
   * @param calculatorProviders The providers comprising the target.
   * @return <code>true</code> if some part of the target is in an Accepted state.
   */
  public static boolean hasTargetStateAccepted(final Iterable<? extends CalculatorProvider> calculatorProviders) {

    /* Examine each provider in the list. */
    for (CalculatorProvider calculatorProvider : calculatorProviders) {

      /* Test if this provider is in an Accepted state. */
      final boolean targetAccepted = isTargetStateAccepted(calculatorProvider);

      /* Return true if this provider is in an Accepted state. */
      if (targetAccepted) {
        // An empty list is never accepted. In calculateCompositeValue that case is already handled
        // by the hasTargets check.
        return true;
      }
    }

    /* Return false since no provides are in an Accepted state. */
    return false;
  }

  /**
   * Returns <code>true</code> if the target is completed or canceled, or if it is ready and
   * <tt>PortfolioField.TARGET_ACCEPTED</tt> is present in the message and symbolizes TRUE.
   *
   * @param calculatorProvider The provider to test.
   * @return <code>true</code> if the target is completed, canceled, or ready and accepted.
   */
  public static boolean isTargetStateAccepted(final CalculatorProvider calculatorProvider) {

    /* Test if the target is completed. */
    final boolean isCompleted = isTargetCompleted(calculatorProvider);

    /* Return true if the target is completed. */
    if (isCompleted) {
      // Completed and canceled targets count as accepted regardless of the accepted flag. One
      // finished target is enough to put the composite into rollup.
      return true;
    }

    /* Test if the target is cancel. */
    final boolean isCancel = isTargetCanceled(calculatorProvider);

    /* Return true if the target is cancel. */
    if (isCancel) {
      // Canceled is treated the same as completed for acceptance.
      return true;
    }

    /* Test if the target is in a ready state. */
    final boolean isReady = isTargetReady(calculatorProvider);

    /* Target is not accepted if it is not in a ready state. */
    if (!isReady) {
      // Any state other than ready counts as not accepted even when the accepted flag is true.
      // This covers pending modify, pending cancel, a missing state and a non-target provider.
      return false;
    }

    /* Extract the accepted value from the message. */
    final OrderMessage message = calculatorProvider.getOrderMessage();
    // This is the same flag TargetStateCalculator requires. Here a missing flag simply means not
    // accepted.
    final OEFieldBoolean isAcceptedField = message.getBoolean(36905);

    return isAcceptedField != null ? isAcceptedField.getBoolean() : false;
  }

  /**
   * Returns <code>true</code> if the <code>target</code> consists of providers in a pend modify
   * state. This method supports provider types that do not provide portfolio level target state
   * information, e.g. historic and archive orders, in which case a <code>false</code> result is
   * returned.
   *
   * @param calculatorProvider The provider to test.
   * @return <code>true</code> if <code>provider</code> symbolizes components that comprise a target
   * in a pend modify state.
   */
  public static boolean isTargetStatePendMod(final CalculatorProvider calculatorProvider) {

    /* Return false if this provider is not a target provider. */
    if (!CalculatorProviders.isTargetProvider(calculatorProvider)) {
      // Providers that are not target providers carry no target state, so every state test in this
      // class answers false for them without reading the message.
      return false;
    }

    /* Extract the target state value from the message. */
    final OrderMessage message = calculatorProvider.getOrderMessage();
    // All five state tests read the same target state field and compare it with a single code. A
    // given provider therefore matches at most one of them.
    final OEFieldLong targetStateField = message.getLong(36904);

    /* No value for the field, so return false. */
    if (targetStateField == null) {
      return false;
    }

    /* Extract the state value. */
    final int status = targetStateField.getInteger();

    // TargetStateCalculator does not map this code or the pend cancel code, so a target in either
    // state has a null TARGET_STATE.
    return status == 36976;
  }

  /**
   * Returns <code>true</code> if the <code>target</code> consists of providers in a pend cancel
   * state. This method supports provider types that do not provide portfolio level target state
   * information, e.g. historic and archive orders, in which case a <code>false</code> result is
   * returned.
   *
   * @param calculatorProvider The provider to test.
   * @return <code>true</code> if <code>provider</code> symbolizes components that comprise a target
   * in a pend cancel state.
   */
  public static boolean isTargetStatePendCancel(final CalculatorProvider calculatorProvider) {

    /* Return false if this provider is not a target provider. */
    if (!CalculatorProviders.isTargetProvider(calculatorProvider)) {
      return false;
    }

    /* Extract the target state from the message. */
    final OrderMessage message = calculatorProvider.getOrderMessage();
    final OEFieldLong targetStateField = message.getLong(36904);

    /* No value for the field, so return false. */
    if (targetStateField == null) {
      return false;
    }

    /* Extract the state value. */
    final int status = targetStateField.getInteger();

    // A missing state field and a non-target provider both give false here, as in the other state
    // tests.
    return status == 36977;
  }

  /**
   * Returns <code>true</code> if the <code>target</code> consists of providers in a ready state.
   * This method supports provider types that do not provide portfolio level target state
   * information, e.g. historic and archive orders, in which case a <code>false</code> result is
   * returned.
   *
   * @param calculatorProvider The providers to test.
   * @return <code>true</code> if <code>provider</code> symbolizes components that comprise a target
   * in a ready state.
   */
  public static boolean isTargetReady(final CalculatorProvider calculatorProvider) {

    /* Return false if this provider is not a target provider. */
    if (!CalculatorProviders.isTargetProvider(calculatorProvider)) {
      return false;
    }

    /* Get the target state from the message. */
    final OrderMessage message = calculatorProvider.getOrderMessage();
    final OEFieldLong targetStateField = message.getLong(36904);

    /* No value for the field, so return false. */
    if (targetStateField == null) {
      return false;
    }

    /* Extract the state value. */
    final int status = targetStateField.getInteger();

    // The ready code is the same value TargetStateCalculator labels NEW.
    return status == 36911;
  }

  /**
   * Returns <code>true</code> if the <code>target</code> consists of providers in a canceled state.
   * This method supports provider types that do not provide portfolio level target state
   * information, e.g. historic and archive orders, in which case a <code>false</code> result is
   * returned.
   *
   * @param calculatorProvider The providers to test.
   * @return <code>true</code> if <code>provider</code> symbolizes components that comprises a target
   * in a canceled state.
   */
  public static boolean isTargetCanceled(final CalculatorProvider calculatorProvider) {

    /* Return false if this provider is not a target provider. */
    if (!CalculatorProviders.isTargetProvider(calculatorProvider)) {
      return false;
    }

    /* Extract the target state from the message. */
    final OrderMessage message = calculatorProvider.getOrderMessage();
    final OEFieldLong targetStateField = message.getLong(36904);

    /* No value for the field, so return false. */
    if (targetStateField == null) {
      return false;
    }

    /* Extract the state value. */
    final int status = targetStateField.getInteger();

    // The same value TargetStateCalculator labels CANCEL.
    return status == 36914;
  }

  /**
   * Returns <code>true</code> if the <code>target</code> consists of providers in a completed
   * state. This method supports provider types that do not provide portfolio level target state
   * information, e.g. historic and archive orders, in which case a <code>false</code> result is
   * returned.
   *
   * @param calculatorProvider The providers to test.
   * @return <code>true</code> if <code>provider</code> symbolizes components that comprises a target
   * in a completed state.
   */
  public static boolean isTargetCompleted(final CalculatorProvider calculatorProvider) {

    /* Return false if this provider is not a target provider. */
    if (!CalculatorProviders.isTargetProvider(calculatorProvider)) {
      return false;
    }

    /* Extract the target state value from the message. */
    final OrderMessage message = calculatorProvider.getOrderMessage();
    final OEFieldLong targetStateField = message.getLong(36904);

    /* No value for the field, so return false. */
    if (targetStateField == null) {
      return false;
    }

    /* Extract the state value. */
    final int status = targetStateField.getInteger();

    // The same value TargetStateCalculator labels COMPLETED.
    return status == 36915;
  }

  /**
   * Returns <code>true</code> if the value of Accept in <code>newMessage</code> is different from
   * that in <code>oldMessage</code>.
   *
   * @param oldMessage The existing message to examine.
   * @param newMessage The new message to examine.
   * @return <code>true</code> if the Accept value in <code>newMessage</code> is different from
   * <code>message</code>.
   */
  public static boolean isAcceptChange(final OrderMessage oldMessage, final OrderMessage newMessage) {

    /* Extract the accept field from the old message. */
    final OEFieldBoolean oldAccepted = oldMessage.getBoolean(36905);

    /* No old accepted value, so return false. */
    if (oldAccepted == null) {
      // A missing flag on either side counts as no change. A flag that first appears or disappears
      // is not reported.
      return false;
    }

    /* Extract the accept field from the new message. */
    final OEFieldBoolean newAccepted = newMessage.getBoolean(36905);

    /* No new accepted value, so return false. */
    if (newAccepted == null) {
      return false;
    }

    /* Return true if the new accept value has changed. */
    return oldAccepted.getBoolean() != newAccepted.getBoolean();
  }

  /**
   * Returns <code>true</code> if the value of target state in <code>newMessage</code> is different
   * from that in <code>oldMessage</code>.
   *
   * @param oldMessage The existing message to examine.
   * @param newMessage The new message to examine.
   * @return <code>true</code> if the target state value in <code>newMessage</code> is different from
   * <code>message</code>.
   */
  public static boolean isTargetStateChanged(final OrderMessage oldMessage, final OrderMessage newMessage) {

    /* Extract the target state field from the old message. */
    final OEFieldLong oldState = oldMessage.getLong(36904);

    /* No old state value, so return false. */
    if (oldState == null) {
      // As with the accept flag, a state missing on either side is reported as unchanged.
      return false;
    }

    /* Get the old state value. */
    final int oldStatus = oldState.getInteger();

    /* Extract the target state field from the new message. */
    final OEFieldLong newState = newMessage.getLong(36904);

    /* No new state value, so return false. */
    if (newState == null) {
      return false;
    }

    /* Extract the new state value. */
    final int newStatus = newState.getInteger();

    /* Return true if the new status value is different from the old status value. */
    return oldStatus != newStatus;
  }
}
