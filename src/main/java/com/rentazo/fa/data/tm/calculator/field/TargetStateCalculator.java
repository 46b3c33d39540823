package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEFieldBoolean;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.field.quantity.PendingQuantityCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.resources.Resource;
import com.rentazo.fa.resources.lang.TradeManagerLangBundle;
import com.rentazo.resources.ResourceHandler;

/**
 * This calculator provides an implementation of the <b>TARGET_STATE</b> calculated field.
 */
public class TargetStateCalculator
    extends AbstractCalculator {

  /*
   * Resource handling variables.
   */
  static final ResourceHandler STRINGS = Resource.getResource(TradeManagerLangBundle.class);


  /**
   * The New state string.
   */
  public static final String NEW;

  /**
   * The Canceled state string.
   */
  public static final String CANCEL;


  /**
   * The Completed state string.
   */
  public static final String COMPLETED;

  /**
   * The Pending state string.
   */
  public static final String PENDING;

  /**
   * The Held state string.
   */
  public static final String HELD;

  static {
    // These labels are looked up once, when the class is initialised, from the TradeManager
    // language bundle. Every state method returns these same strings, so a changed bundle entry is
    // not seen until the class is loaded again.
    NEW = STRINGS.getResourceString("CB_NEW");
    CANCEL = STRINGS.getResourceString("CB_CANCEL");
    COMPLETED = STRINGS.getResourceString("CB_COMPLETED");
    PENDING = STRINGS.getResourceString("CB_PENDING");
    HELD = STRINGS.getResourceString("CB_HELD");
  }

  /**
   * Implements the calculation of the <b>TARGET_STATE</b> field.
   *
   * @param fid                The client's field identifier.
   * @param calculatorProvider Provider of calculation data for the target TradeManager row.
   * @return Calculated value for the Composite provider.
   */
  @Override
  public CalculatorValue calculateComponentValue(final TMField fid,
      final CalculatorProvider calculatorProvider) {

    // Target (portfolio) messages and plain order messages follow different state rules. The
    // result can be null for a target message whose state fields are missing or whose state code
    // is unmapped.
    return CalculatorValues.valueOf(fid, calculateStateValue(calculatorProvider));
  }

  /**
   * Calculates the state for this target, using the current best available data. The states of
   * interest in this TradeManager client are:
   *
   * <ul>
   * <li>NEW (Target available to current order)</li>
   * <li>PENDING (Current order has pending quantity)</li>
   * <li>COMPLETED (Current order has no pending quantity)</li>
   * <li>HELD (Current order is held)</li>
   * <li>CANCEL (Target cancelled)</li>
   * </ul>
   *
   * @param calculatorProvider Provider of calculation data for this Composite.
   * @return Calculated value for this Composite.
   */
  static String calculateStateValue(final CalculatorProvider calculatorProvider) {

    /* Get the message for this provider. */
    final OrderMessage message = calculatorProvider.getOrderMessage();

    /* Calculate and return the state value. */
    return OrderMessages.isPortfolioMessage(message)
        ? calculateTargetStateValue(message)
        : calculateOrderStateValue(message);
  }

  /**
   * Calculates the state of the <code>message</code> argument, which must be a targeted message. The
   * value returned is one of the following strings:
   *
   * <ul>
   * <li>NEW</li>
   * <li>CANCEL</li>
   * <li>COMPLETED</li>
   * </ul>
   * <p>
   * <code>null</code> is returned when some targeting state information is unavailable in the
   * message, or the state is none of the above.
   *
   * @param message The message to examine.
   * @return The short-form label for the targeted message's state.
   */
  static String calculateTargetStateValue(final OrderMessage message) {

    /* Extract the targeting state from the message. */
    final OEFieldLong stateLong = message.getLong(36904);
    // A missing target state gives null rather than a guessed state.
    if (stateLong == null) {
      return null;
    }

    /* Extract the target accept state from the message. */
    final OEFieldBoolean targetAcceptedField = message.getBoolean(36905);
    // The accepted flag must be present even though its value is not read below. A message that
    // carries a state code but no accepted flag still yields null.
    if (targetAcceptedField == null) {
      return null;
    }

    /* Create the return value object. */
    String stateValue = null;

    /* Extract the accepted status. */
    final int state = stateLong.getInteger();
    // Only three state codes get a label. Any other code falls to default and yields null,
    // including the two codes that TargetStatusCalculator tests for pending modify and pending
    // cancel.
    switch (state) {
      case 36911:
        stateValue = NEW;
        break;
      case 36914:
        stateValue = CANCEL;
        break;
      case 36915:
        stateValue = COMPLETED;
        break;
      default:
        break;
    }

    /* Return the accepted value. */
    return stateValue;
  }

  /**
   * Calculates the State value for the <code>message</code> argument, which must be an order
   * message. The value returned is one of the following strings:
   *
   * <ul>
   * <li>PENDING</li>
   * <li>COMPLETED</li>
   * <li>HELD</li>
   * </ul>
   *
   * @param message The message to examine.
   * @return The short-form label for the message's state.
   */
  static String calculateOrderStateValue(final OrderMessage message) {

    /* Create the return value object. */
    String stateValue;

    /* Get the held state. */
    final boolean held = HeldStateCalculator.isOrderHeld(message);
    // Held is tested first, so a held order shows HELD even when quantity is still pending.
    // Pending of zero or below counts as COMPLETED.
    if (held) {
      stateValue = HELD;
    } else {

      /* Calculate the pending value. */
      final int pending = PendingQuantityCalculator.calculatePending(message);

      /* Set the return value based on the pending value. */
      stateValue = pending > 0 ? PENDING : COMPLETED;
    }

    /* Return the return value. */
    return stateValue;
  }

}
