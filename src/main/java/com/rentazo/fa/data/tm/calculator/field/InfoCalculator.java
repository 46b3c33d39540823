/*
 * Builds an info text for orders and composites. A component shows its formatted server message,
 * or empty text when the message is synthetic. A composite without synthetics falls back to the
 * inherited calculation, and one with several synthetics gets a summary over its orders. With
 * exactly one synthetic, the first MLS order's info is used when there is one. Otherwise an option
 * description is built from the legs' option symbol keys and leg messages, in the form
 * "UNDERLIER(leg:leg)".
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.base.Joiner;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.rentazo.fa.data.format.OEServerMessageFormatter;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.multileg.Multilegs;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;
import com.rentazo.util.StringOut;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public class InfoCalculator extends AbstractCalculator {
  static final Joiner SPACE_JOINER = Joiner.on(' ');
  static final Joiner COLON_JOINER = Joiner.on(':');
  static final Joiner X_JOINER = Joiner.on('x');
  static final Joiner EMPTY_JOINER = Joiner.on("");

  /**
   * Sell legs are prefixed with "-", and buy legs get no sign because PLUS is empty.
   */
  static final String MINUS = "-";
  static final String PLUS = "";

  public static final Function<OrderMessage, String> MESSAGE_SIGN = message ->
      SideValueCalculator.isSellSide(message) ? MINUS : PLUS;

  @Override
  public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider) {
    if (!compositeProvider.hasSynthetics()) {
      return super.calculateCompositeValue(fid, compositeProvider);
    }
    final Iterable<OrderCalculatorProvider> synthetics = compositeProvider.getSynthetics();
    // More than one synthetic cannot be described as a single spread, so a summary over the orders
    // is returned instead.
    if (Iterables.size(synthetics) > 1) {
      return getSummaryValue(fid, compositeProvider.getOrders());
    }
    else {
      // An MLS order takes precedence over the option description built below.
      final List<OrderCalculatorProvider> mlsOrderProviders =
          compositeProvider.getOrders().stream()
          .filter(c -> Multileg.MLS.test(c.getOrderMessage()))
          .collect(Collectors.toList());
      if (!mlsOrderProviders.isEmpty()) {
        return CalculatorValues.stringValue(fid, calculateInfo(mlsOrderProviders.iterator().next()));
      }
      // The single synthetic acts as the parent, and the composite's orders are the legs.
      final String syntheticInfo = optionSyntheticInfo(synthetics.iterator().next(), compositeProvider.getOrders());
      return CalculatorValues.stringValue(fid, syntheticInfo);
    }
  }

  @Override
  public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {
    final String info = calculateInfo(calculatorProvider);
    return CalculatorValues.valueOf(fid, info);
  }

  static String calculateInfo(final CalculatorProvider calculatorProvider) {
    final OrderMessage message = calculatorProvider.getOrderMessage();
    // Synthetic messages get empty text at component level; their description is built only at
    // composite level.
    return !OrderMessages.isSyntheticMessage(message) ? messageInfo(message) : "";
  }

  static String messageInfo(final OrderMessage message) {
     return OEServerMessageFormatter.formatMessage(message, 45);
  }

  static String optionSyntheticInfo(
      final CalculatorProvider parent,
      final Collection<? extends CalculatorProvider> legs
  ) {
    // Option symbol keys are collected from the PRIMARY domain of every leg and flattened into one
    // list. A leg may contribute several keys or none.
    final List<CompleteSymbolKey> legSymbols =
        legs.stream()
            .flatMap(c -> c.getSymbolKeys(AbstractCalculatorProvider.SymbolDomain.PRIMARY).stream())
            .filter(Multilegs.IS_OPTION_SYMBOL_KEY)
            .collect(Collectors.toList());
    if (Iterables.isEmpty(legSymbols)) {
      return "";
    }
    // Leg messages are filtered separately from the symbol keys. The two lists are later paired
    // only by position.
    final List<OrderMessage> legMessages = legs.stream()
        .map(c -> c.getOrderMessage())
        .filter(Multilegs.IS_OPTION_SPREAD_NON_EQUITY)
        .collect(Collectors.toList());
    if (Iterables.isEmpty(legMessages)) {
      return "";
    }
    final String syntheticOptionInfo = syntheticOptionInfo(parent, legSymbols, legMessages);
    // Underliers are gathered into a set, so a spread on one underlier shows it once. With several
    // underliers, the comma-joined order follows set iteration, which Collectors.toSet does not
    // guarantee.
    final String underlyer = Joiner.on(',').join(legSymbols.stream().map(Multilegs.SYMBOL_KEY_UNDERLIER_FUN).collect(Collectors.toSet()));
    final StringBuilder stringBuilder = new StringBuilder(underlyer);
    stringBuilder.append('(');
    stringBuilder.append(syntheticOptionInfo);
    stringBuilder.append(')');
    return stringBuilder.toString();
  }

  static String syntheticOptionInfo(
      final CalculatorProvider calculatorProvider,
      final Collection<CompleteSymbolKey> legSymbols,
      final Iterable<OrderMessage> legMessages
  ) {
    final List<OptionData> fLegOptions =
        legSymbols.stream()
        .filter(Multilegs.IS_OPTION_SYMBOL_KEY)
        .map(Multilegs.SYMBOL_KEY_TO_OPTION_DATA_FUN)
        .filter(Objects::nonNull)
        .collect(Collectors.toList());

    // Each option attribute is extracted and null-filtered on its own, then consumed in step with
    // the leg messages.
    final Iterable<Double> strikePrices = fLegOptions.stream().map(Multilegs.STRIKE_PRICE).filter(Objects::nonNull).collect(Collectors.toList());
    final Iterable<String> expires = fLegOptions.stream().map(Multilegs.EXPIRE_DATE).filter(Objects::nonNull).collect(Collectors.toList());
    final Iterable<String> callPuts = fLegOptions.stream().map(Multilegs.CALL_PUT).filter(Objects::nonNull).collect(Collectors.toList());
    final Iterator<Double> strike = strikePrices.iterator();
    final Iterator<String> expire = expires.iterator();
    final Iterator<String> callPut = callPuts.iterator();
    final List<String> accumulator = Lists.newArrayListWithExpectedSize(Iterables.size(strikePrices));
    // Each leg message consumes the next expiry, strike and call/put. For example, a sell leg with
    // ratio 2, expiry EXP, strike 150.0 and call C becomes "-2xEXP 150.0 C", and a buy leg with
    // ratio 1 becomes "1xEXP 150.0 C". These are joined with ':'. Leftover attribute values beyond
    // the messages are ignored.
    for (final OrderMessage message : legMessages) {
      if (expire.hasNext() && strike.hasNext() && callPut.hasNext()) {
        final String sign = MESSAGE_SIGN.apply(message);
        final double ratio = Multilegs.LEG_RATIO.applyAsDouble(message);
        // The ratio is truncated by the int cast, so 1.5 prints as 1.
        final String prefix = EMPTY_JOINER.join(sign, (int) ratio);
        final String suffix = SPACE_JOINER.join(
            expire.next(),
            strike.next(),
            callPut.next());
        final String joined = X_JOINER.join(prefix, suffix);
        accumulator.add(joined);
      }
      else {
        // If any leg lacks complete data, the whole description is dropped rather than returned
        // partially.
        StringOut.println("Error: " + InfoCalculator.class.getSimpleName() +
            "  Received incomplete expire, strike, and/or callPut Option Data.  Unable to calculate a value.");
        return "";
      }
    }
    return COLON_JOINER.join(accumulator);
  }

}
