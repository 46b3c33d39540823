/*
 * Defines four order filters, each pairing an instrument test with the buy-side or sell-side check
 * from Calculators. The spread test matches futures, future spreads, inter-commodity spreads,
 * future multi-legs and future option spreads. The outright test matches futures whose order is
 * not a future leg. A plain future order that is not a leg therefore passes both the outright and
 * the spread tests. The class only holds constants and cannot be instantiated.
 */
package com.rentazo.fa.data.tm.calculator.field.calendar;

import com.google.common.base.Strings;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;

import java.util.function.Predicate;

public class CalendarPredicates {

    /**
     * These two fields must stay above the combined ones: static fields are initialised in textual
     * order, and calling and() on a field that is still null would throw during class loading.
     */
    private static final Predicate<CalculatorProvider> OUTRIGHT = new OutrightPredicate();
    private static final Predicate<CalculatorProvider> SPREAD = new SpreadPredicate();

    /**
     * Predicate.and short-circuits, so the side check runs only when the instrument test has
     * passed.
     */
    public static final Predicate<CalculatorProvider> OUTRIGHT_BUY = OUTRIGHT.and(Calculators.IS_BUY_SIDE);
    public static final Predicate<CalculatorProvider> OUTRIGHT_SELL = OUTRIGHT.and(Calculators.IS_SELL_SIDE);
    public static final Predicate<CalculatorProvider> SPREAD_BUY = SPREAD.and(Calculators.IS_BUY_SIDE);
    public static final Predicate<CalculatorProvider> SPREAD_SELL = SPREAD.and(Calculators.IS_SELL_SIDE);

    private static class SpreadPredicate implements Predicate<CalculatorProvider> {
        @Override
        public boolean test(CalculatorProvider calculatorProvider) {
            final SymbolData symbolData = calculatorProvider.getSymbolData();
            return symbolData.isFuture()
                    || symbolData.isFutureSpread()
                    || symbolData.isInterCommoditySpread()
                    || symbolData.isFutureMultiLeg()
                    || symbolData.isFutureOptionSpread();
        }
    }

    private static class OutrightPredicate implements Predicate<CalculatorProvider> {
        @Override
        public boolean test(CalculatorProvider calculatorProvider) {
            final SymbolData symbolData = calculatorProvider.getSymbolData();
            final OrderMessage message = calculatorProvider.getOrderMessage();
            // Both the symbol data and the order message are dereferenced here, so the provider
            // must supply both.
            return symbolData.isFuture() && !isFutureLeg(message);
        }
    }

    private static boolean isFutureLeg(OrderMessage message) {
        boolean isFutureLeg = false;
        // A null parent id becomes empty text, and whitespace is trimmed below, so null, "" and "
        // " all mean the order has no parent and is not treated as a leg.
        final String parentId = Strings.nullToEmpty(OrderMessages.getParentId(message));
        if (!parentId.trim().isEmpty()) {
            // An order with a parent counts as a leg only when its message itself reports a
            // future.
            isFutureLeg = message.isFuture();
        }
        return isFutureLeg;
    }

    private CalendarPredicates() {
        // Throwing here blocks instantiation even through reflection.
        throw new IllegalStateException("Cannot instantiate");
    }
}
