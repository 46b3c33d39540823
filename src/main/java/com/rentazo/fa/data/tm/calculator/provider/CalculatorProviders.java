/*
 * Static helpers for classifying, filtering and ordering calculator providers. Each predicate and
 * test reads the provider's order message and delegates to Multileg or OrderMessages, while
 * getHeadSymbol and firstSymbolData pull symbol data from providers. COMPARE_TIME orders providers
 * by message time, using field 443 as the tie-break.
 */
package com.rentazo.fa.data.tm.calculator.provider;

import com.google.common.collect.Ordering;
import com.google.common.collect.Streams;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldDateTime;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.fa.data.tm.symbol.SymbolGroup;

import java.util.Collection;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

public class CalculatorProviders {
    private CalculatorProviders() {
    }

    /**
     * Takes the symbol data of the first HEAD key. It falls back to SymbolGroup.EMPTY_SYMBOL when
     * there are no keys, as for an AbstractCalculatorProvider built without a symbol group.
     */
    public static SymbolData getHeadSymbol(
            CalculatorProvider
                    calculatorProvider) {
        return calculatorProvider
                .getSymbolKeys(
                        AbstractCalculatorProvider.SymbolDomain.HEAD)
                .stream()
                .map(k -> k.getSymbolData()).findFirst().orElse(
                        SymbolGroup.EMPTY_SYMBOL);
    }

    /**
     * Each predicate below looks only at the provider's order message.
     */
    public static final Predicate<CalculatorProvider> IS_SYNTHETIC = (CalculatorProvider calculatorProvider) ->
            Multileg.isSyntheticHead(calculatorProvider.getOrderMessage());

    public static final Predicate<CalculatorProvider> IS_MLS = (CalculatorProvider calculatorProvider) ->
            Multileg.isMLS(calculatorProvider.getOrderMessage());
    public static final Predicate<CalculatorProvider> IS_PAIRS = (CalculatorProvider calculatorProvider) ->
            Multileg.isPairs(calculatorProvider.getOrderMessage());

    public static final Predicate<CalculatorProvider> IS_SPREAD = (CalculatorProvider calculatorProvider) ->
            Multileg.isSpread(calculatorProvider.getOrderMessage());

    public static final Predicate<CalculatorProvider> IS_MULTILEG_HEAD = (CalculatorProvider calculatorProvider) ->
            Multileg.isHeadAnyType(calculatorProvider.getOrderMessage());

    /**
     * Only MLS, PAIRS and SPREAD filter; any other Multileg constant returns every provider
     * unchanged. Each call opens a new stream over providers.
     */
    public static Stream<? extends CalculatorProvider> filterByMultileg(Collection<? extends CalculatorProvider> providers, Multileg multileg) {
        switch (multileg) {
            case MLS:
                return providers.stream().filter(IS_MLS);
            case PAIRS:
                return providers.stream().filter(IS_PAIRS);
            case SPREAD:
                return providers.stream().filter(IS_SPREAD);
            default:
                return providers.stream();

        }
    }

    /**
     * The earlier date-time sorts first. When either time is missing or both are equal, the long
     * values of field 443 decide, and if either of those is missing the result is 0. For example,
     * equal times with values 5 and 9 give a negative result, placing the left provider first.
     */
    public static final Ordering<CalculatorProvider> COMPARE_TIME = new Ordering<CalculatorProvider>() {
        @Override
        public int compare(CalculatorProvider left, CalculatorProvider right) {
            OrderMessage leftMessage = left.getOrderMessage();
            OrderMessage rightMessage = right.getOrderMessage();

            OEFieldDateTime leftTime = leftMessage.getDateTime();
            OEFieldDateTime rightTime = rightMessage.getDateTime();

            if (leftTime != null && rightTime != null &&
                    !leftTime.isEqualTo(rightTime)) {
                return leftTime.isLessThan(rightTime) ? -1 : 1;
            }

            // try again with exec id

            Long leftExec = leftMessage.getLongValue(443);
            Long rightExec = rightMessage.getLongValue(443);

            if (leftExec != null && rightExec != null) {
                return leftExec.compareTo(rightExec);
            }

            return 0;
        }
    };

    /**
     * A target provider is identified by the same test as a portfolio provider.
     */
    public static boolean isTargetProvider(CalculatorProvider calculatorProvider) {
        return isPortfolioProvider(calculatorProvider);
    }

    public static boolean isTraderActionProvider(CalculatorProvider calculatorProvider) {
        return OrderMessages.isTraderActionMessage(calculatorProvider.getOrderMessage());
    }

    public static boolean isPortfolioProvider(CalculatorProvider calculatorProvider) {
        return OrderMessages.isPortfolioMessage(calculatorProvider.getOrderMessage());
    }

    public static boolean isPendingProvider(CalculatorProvider calculatorProvider) {
        return OrderMessages.isPendingMessage(calculatorProvider.getOrderMessage());
    }

    public static boolean isPositionProvider(CalculatorProvider calculatorProvider) {
        return OrderMessages.isPositionMessage(calculatorProvider.getOrderMessage());
    }

    public static boolean isPendingOrPositionProvider(CalculatorProvider calculatorProvider) {
        return OrderMessages.isPendingOrPositionMessage(calculatorProvider.getOrderMessage());
    }

    public static boolean isSyntheticProvider(CalculatorProvider calculatorProvider) {
        return OrderMessages.isSyntheticMessage(calculatorProvider.getOrderMessage());
    }

    /**
     * Uses the first provider in iteration order; an empty iterable gives an empty Optional.
     */
    public static Optional<SymbolData> firstSymbolData(Iterable<? extends CalculatorProvider> calculatorProviders) {
        return Streams.stream(calculatorProviders).map(c -> c.getSymbolData()).findFirst();
    }
}
