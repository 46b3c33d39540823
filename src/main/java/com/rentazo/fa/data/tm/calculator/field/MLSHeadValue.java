/*
 * Picks the value to show in a multi-leg head row from the realized spread prices of its legs. Of
 * all legs whose price parses, the non-zero one with the latest execution time wins and is
 * returned as a price for that leg's symbol. If only zeros parsed, the result is zero, and if
 * nothing parsed it is null. compareByExecutionTime orders legs by message date-time and falls
 * back to field 443.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OEFieldIDs;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

import java.util.Collection;
import java.util.Optional;

public final class MLSHeadValue {

  private MLSHeadValue() {
  }

  public static CalculatorValue select(final TMField field, final Collection<OrderCalculatorProvider> mlsCalculatorProviders) {
    OrderCalculatorProvider latestNonZeroProvider = null;
    // Always set together with latestNonZeroProvider, so it is non-null whenever that provider is.
    Double latestNonZeroValue = null;
    boolean sawParseableZero = false;

    for (final OrderCalculatorProvider provider : mlsCalculatorProviders) {
      final Optional<Double> parseableValue = parseRealizedSpreadPrice(provider.getOrderMessage());
      if (!parseableValue.isPresent()) {
        continue;
      }

      final double value = parseableValue.get().doubleValue();
      if (value == 0.0d) {
        sawParseableZero = true;
        continue;
      }

      // A leg replaces the current pick only when it is strictly later. When two legs have equal
      // times, the one seen first in the collection is kept.
      if ((latestNonZeroProvider == null) || (compareByExecutionTime(latestNonZeroProvider, provider) < 0)) {
        latestNonZeroProvider = provider;
        latestNonZeroValue = Double.valueOf(value);
      }
    }

    if (latestNonZeroProvider != null) {
      return CalculatorValues.priceValue(field, latestNonZeroValue, latestNonZeroProvider.getSymbolData());
    }

    // Zero is returned only when no leg had a non-zero price, so any non-zero leg outranks zeros.
    if (sawParseableZero) {
      return CalculatorValues.zeroDoubleValue(field);
    }

    return CalculatorValues.nullValue(field);
  }

  /**
   * Returns a negative, zero or positive number like a Comparator. Different date-times decide
   * first; when the date-times are equal or either is missing, field 443 is compared as a Long. If
   * that field is missing on either side, the result is 0.
   */
  public static int compareByExecutionTime(final CalculatorProvider o1, final CalculatorProvider o2) {
    final OrderMessage o1Message = o1.getOrderMessage();
    final OrderMessage o2Message = o2.getOrderMessage();

    final OEFieldDateTime o1Time = o1Message.getDateTime();
    final OEFieldDateTime o2Time = o2Message.getDateTime();
    if ((o1Time != null) && (o2Time != null) && !o1Time.isEqualTo(o2Time)) {
      return o1Time.isLessThan(o2Time) ? -1 : 1;
    }

    final Long o1Exec = o1Message.getLongValue(443);
    final Long o2Exec = o2Message.getLongValue(443);
    if ((o1Exec != null) && (o2Exec != null)) {
      return o1Exec.compareTo(o2Exec);
    }

    return 0;
  }

  /**
   * A missing field, a null or blank string, or text that Double.parseDouble rejects gives empty,
   * so the leg is skipped entirely instead of counting as zero.
   */
  private static Optional<Double> parseRealizedSpreadPrice(final OrderMessage message) {
    final OEField field = message.getOEField(OEFieldIDs.MLS_REALIZED_SPREAD_PRICE);
    if (field == null) {
      return Optional.empty();
    }

    final String stringValue = field.toString();
    if ((stringValue == null) || stringValue.trim().isEmpty()) {
      return Optional.empty();
    }

    try {
      return Optional.of(Double.parseDouble(stringValue));
    } catch (final NumberFormatException ignored) {
      return Optional.empty();
    }
  }
}
