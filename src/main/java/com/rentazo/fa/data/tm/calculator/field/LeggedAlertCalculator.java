/*
 * Shows the text "Alert" for a hedge order when three things hold: field 1580 ends in "hedge" (any
 * case), field 1581 is true, and the consolidated time field is more than 30 seconds old. In every
 * other case the field gets a null value. The alert value is built once, under a lock, and shared
 * by every later call on this calculator instance.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.base.Strings;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.field.TMFields;

import java.time.Duration;
import java.time.Instant;

public class LeggedAlertCalculator extends AbstractCalculator {

  static final String HEDGE_SUFFIX = "hedge";
  static final Duration ALERT_DELTA = Duration.ofSeconds(30L);

  /**
   * Cached on first use by getAlertValue and never reset.
   */
  private CalculatorValue alertValue = null;

  @Override
  public CalculatorValue calculateComponentValue(final TMField field, final CalculatorProvider calculatorProvider) {
    // Short-circuit order means the time field is only computed for hedge orders that are
    // replace-eligible.
    if (isHedgeValue(calculatorProvider)
        && isReplaceEligible(calculatorProvider)
        && isAlertDelta(calculatorProvider)) {
      return getAlertValue(field);
    }
    return CalculatorValues.nullValue(field);
  }

  private boolean isHedgeValue(final CalculatorProvider calculatorProvider) {
    // A missing field 1580 becomes "", which never ends with the suffix, so the result is false.
    final String value = Strings.nullToEmpty(calculatorProvider.getOrderMessage().getString(1580)).toLowerCase();
    return value.endsWith(HEDGE_SUFFIX);
  }

  private boolean isReplaceEligible(final CalculatorProvider calculatorProvider) {
    // An absent or unreadable field 1581 counts as false because of the default argument.
    return OrderMessages.getBoolean(calculatorProvider.getOrderMessage(), Integer.valueOf(1581), false);
  }

  private boolean isAlertDelta(final CalculatorProvider calculatorProvider) {
    final TMField timeDateField = TMFields.getFieldByStringKey("CONSOLIDATED_FIELD-65103");
    final long timeValue = timeDateField.calculateComponentValue(calculatorProvider).longValue();
    // The epoch-millisecond field is read as an instant and compared with the current instant,
    // so the date is taken into account as well as the time of day.
    final Instant messageTime = Instant.ofEpochMilli(timeValue);
    final Instant nowTime = Instant.now();
    // Exactly 30 seconds does not alert, because the comparison is strictly greater. A time later
    // than now gives a negative duration and also no alert.
    return (messageTime == null) || (Duration.between(messageTime, nowTime).compareTo(ALERT_DELTA) > 0);
  }

  private CalculatorValue getAlertValue(final TMField field) {
    // Double-checked lazy creation: the lock is taken only while the cache is still empty. The
    // value is built with the field from the first call and then returned for every later field.
    CalculatorValue refValue = alertValue;
    if (refValue == null) {
      synchronized (this) {
        refValue = alertValue;
        if (refValue == null) {
          alertValue = refValue = CalculatorValues.stringValue(field, "Alert");
        }
      }
    }
    return refValue;
  }
}
