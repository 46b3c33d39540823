/*
 * Computes unrealized day P&L for one side of a position, with the side chosen by the subclass
 * through positionSide. Overnight shares are marked from a prior-close price and the remaining
 * shares from the entry price, both against the current market price. For futures-related symbols
 * both differences are scaled to money by tick size. calculateComponentValue subtracts open-side
 * fees from that figure, and getDebugString repeats the same arithmetic as text, so the two must
 * be changed together.
 */
package com.rentazo.fa.data.tm.calculator.field.position;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.AbstractCalculator;
import com.rentazo.fa.data.tm.calculator.field.MarketPriceCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * Calculates the underlying unrealized pl values.
 */
public abstract class AbstractUnrealizedDayPLCalculator extends AbstractCalculator {

    /**
     * Selects which side's share fields are read. SHORT picks the short fields and flips the price
     * differences, and any other value uses the long ones.
     */
    abstract PositionSide positionSide();

    /**
     * {@inheritDoc}
     */
    @Override
    public CalculatorValue calculateComponentValue(TMField field, CalculatorProvider calculatorProvider) {
        final OrderMessage orderMessage = calculatorProvider.getOrderMessage();
        final int totalShares = totalShares(orderMessage, positionSide());
        // No shares on this side gives a zero value rather than null.
        if (totalShares <= 0) {
            return CalculatorValues.zeroDoubleValue(field);
        }
        SymbolData symbolData = calculatorProvider.getSymbolData();
        // A future with a zero tick value yields null here, instead of the 0.0 that
        // unrealizedDayPLValue would return for it.
        if (symbolData.isFuture() && Calculators.tickValue(symbolData) == 0) {
            return CalculatorValues.nullValue(field);
        }
        final double unrealizedDayValue = unrealizedDayPLValue(calculatorProvider, positionSide()) - PositionCalculators.openSideFees(orderMessage);
        return CalculatorValues.doubleValue(field, unrealizedDayValue);
    }

    /**
     * Uses the same side as calculateComponentValue, so the text traces the same computation.
     */
    public String toDebugString(CalculatorProvider calculatorProvider) {
        return getDebugString(calculatorProvider.getSymbolData(), calculatorProvider.getOrderMessage(), positionSide());
    }

    static double unrealizedDayPLValue(CalculatorProvider calculatorProvider, PositionSide positionSide) {
        return unrealizedDayPLValue(calculatorProvider.getSymbolData(), calculatorProvider.getOrderMessage(), positionSide);
    }

    /**
     * Example for the long side of a non-futures symbol: 100 total and 60 overnight shares leave
     * 40 today, and entry 10, market 12 and prior close 11 give 2*40 + 1*60 = 140. For a future
     * with tick increment 0.25 and tick value 12.5, a move of 1.0 is 4 ticks, worth 50 per share.
     * A zero tick increment or value, or no shares, returns 0.0, which also avoids dividing by
     * zero.
     */
    static double unrealizedDayPLValue(SymbolData symbolData, OrderMessage orderMessage, PositionSide positionSide) {
        double marketPrice = MarketPriceCalculator.marketPriceFromPositionDefaults(symbolData, orderMessage);
        double tickIncrement = 1.0;
        double tickValue = 1.0;
        if (SymbolDataUtil.isFuturesRelated(symbolData)) {
            tickIncrement = symbolData.getTickIncrement(marketPrice);
            tickValue = Calculators.tickValue(symbolData);
            if (tickIncrement == 0 || tickValue == 0) {
                return 0.0;
            }
        }
        int totalShares = totalShares(orderMessage, positionSide);
        if (totalShares <= 0) {
            return 0.0;
        }
        // todayShares is whatever is left after the overnight shares, so the overnight count must
        // come from the same side as the total.
        int overnightShares = (PositionSide.SHORT == positionSide ? shortOvernightShares(orderMessage) : longOvernightShares(orderMessage));
        int todayShares = totalShares - overnightShares;
        double entryPrice = OrderMessages.getDouble(orderMessage, 24620, 0.0);
        // For SHORT the differences are reversed, so a rise from entry 10 to market 12 gives -2
        // per share.
        double todayPrice = PositionSide.SHORT == positionSide ? entryPrice - marketPrice : marketPrice - entryPrice;
        todayPrice = (todayPrice / tickIncrement) * tickValue;
        // Options take their prior-close price from attribute 3887 and other symbols from 121,
        // each with 0.0 as the default.
        double pClosePrice = symbolData.isOption() ? Calculators.getPrice(symbolData, 3887, 0.d) : Calculators.getPrice(symbolData, 121, 0.d);
        double overnightPrice = PositionSide.SHORT == positionSide ? pClosePrice - marketPrice : marketPrice - pClosePrice;
        overnightPrice = (overnightPrice / tickIncrement) * tickValue;
        return (todayPrice * todayShares) + (overnightPrice * overnightShares);
    }

    private static int totalShares(OrderMessage orderMessage, PositionSide positionSide) {
        return PositionSide.SHORT == positionSide ? shortTotalShares(orderMessage) : longTotalShares(orderMessage);
    }

    private static int shortTotalShares(OrderMessage orderMessage) {
        return OrderMessages.getInteger(orderMessage, 65389, 0);
    }

    private static int longTotalShares(OrderMessage orderMessage) {
        return OrderMessages.getInteger(orderMessage, 65388, 0);
    }

    private static int shortOvernightShares(OrderMessage orderMessage) {
        // Only the short overnight count is given a fallback, a lookup of field 24851 with default
        // 0, in place of a fixed default.
        return OrderMessages.getInteger(orderMessage, 65384, m -> OrderMessages.getInteger(m, 24851, 0));
    }

    private static int longOvernightShares(OrderMessage orderMessage) {
        return OrderMessages.getInteger(orderMessage, 65383, 0);
    }

    /**
     * Builds a multi-line trace: a title with the class, side and option flag, then either a
     * NO_VALUE line or the formulas with their numbers. The NO_VALUE line names the first missing
     * input, checked as tick increment, then tick value, then total shares. Like
     * unrealizedDayPLValue, and unlike calculateComponentValue, it tests isFuturesRelated for the
     * tick checks.
     */
    static String getDebugString(SymbolData symbolData, OrderMessage orderMessage, PositionSide positionSide) {
        String title = String.format("*** %s, %s, isOption=%b ***%n", AbstractUnrealizedDayPLCalculator.class.getSimpleName(), positionSide.toString(), symbolData.isOption());
        StringBuilder debugStringBuilder = new StringBuilder(title);
        double marketPrice = MarketPriceCalculator.marketPriceFromPositionDefaults(symbolData, orderMessage);
        double tickIncrement = 1.0;
        double tickValue = 1.0;
        if (SymbolDataUtil.isFuturesRelated(symbolData)) {
            tickIncrement = symbolData.getTickIncrement(marketPrice);
            tickValue = Calculators.tickValue(symbolData);
            if (tickIncrement == 0) {
                return debugStringBuilder.append("tickIncrement[NO_VALUE]\n").toString();
            } else if (tickValue == 0) {
                return debugStringBuilder.append("tickValue[NO_VALUE]\n").toString();
            }
        }
        int totalShares = totalShares(orderMessage, positionSide);
        if (totalShares <= 0) {
            return debugStringBuilder.append("totalShares[NO_VALUE]\n").toString();
        }
        int overnightShares = (PositionSide.SHORT == positionSide ? shortOvernightShares(orderMessage) : longOvernightShares(orderMessage));
        int todayShares = totalShares - overnightShares;
        double entryPrice = OrderMessages.getDouble(orderMessage, 24620, 0.0);
        double todayPrice = PositionSide.SHORT == positionSide ? entryPrice - marketPrice : marketPrice - entryPrice;
        todayPrice = (todayPrice / tickIncrement) * tickValue;
        double pClosePrice = symbolData.isOption() ? Calculators.getPrice(symbolData, 3887, 0.d) : Calculators.getPrice(symbolData, 121, 0.d);
        double overnightPrice = PositionSide.SHORT == positionSide ? pClosePrice - marketPrice : marketPrice - pClosePrice;
        overnightPrice = (overnightPrice / tickIncrement) * tickValue;
        double openSideFees = PositionCalculators.openSideFees(orderMessage);
        // Subtracts open-side fees here, matching calculateComponentValue rather than
        // unrealizedDayPLValue, which leaves fees out.
        double unrealizedDayPLValue = (todayPrice * todayShares) + (overnightPrice * overnightShares) - openSideFees;
        if (PositionSide.SHORT == positionSide) {
            debugStringBuilder.append(String.format("SHORT: todayPrice[%.2f] = ((entryPrice[%.2f] - marketPrice[%.2f])/tickIncrement[%.2f])*tickValue[%.2f]%n", todayPrice, entryPrice, marketPrice, tickIncrement, tickValue));
            debugStringBuilder.append(String.format("SHORT: overnightPrice[%.2f] = ((pClosePrice[%.2f]) - marketPrice[%.2f])/tickIncrement[%.2f])*tickValue[%.2f]%n", overnightPrice, pClosePrice, marketPrice, tickIncrement, tickValue));
        } else {
            debugStringBuilder.append(String.format("LONG: todayPrice[%.2f] = ((marketPrice[%.2f] - entryPrice[%.2f])/tickIncrement[%.2f])*tickValue[%.2f]%n", todayPrice, marketPrice, entryPrice, tickIncrement, tickValue));
            debugStringBuilder.append(String.format("LONG: overnightPrice[%.2f] = ((marketPrice[%.2f] - pClosePrice[%.2f])/tickIncrement[%.2f])*tickValue[%.2f]\n", overnightPrice, marketPrice, pClosePrice, tickIncrement, tickValue));
        }
        debugStringBuilder.append(String.format("todayShares[%d] = totalShares[%d] - overnightShares[%d]\n", todayShares, totalShares, overnightShares));
        debugStringBuilder.append(String.format("unrealizedDayPLValue[%.2f] = todayPrice[%.2f] * todayShares[%d] + overnightPrice[%.2f] * overnightShares[%d] - openSideFees[%.2f]%n",
                unrealizedDayPLValue, todayPrice, todayShares, overnightPrice, overnightShares, openSideFees));
        return debugStringBuilder.toString();
    }
}
