package com.rentazo.fa.data.spinnerkeys;

import java.math.BigDecimal;
import java.math.RoundingMode;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.TradeType;
import com.rentazo.fa.data.oe.settings.OESettingsData;
import com.rentazo.util.CustomDefaultsUtil;

/**
 * The new price or size of an order after a turn of a spinner key: each click moves the value by
 * the key's increment, up for {@link SpinnerKeyAction#INCREMENTED} and down for
 * {@link SpinnerKeyAction#DECREMENTED}. Prices are added in decimal, so 10.07 + 0.01 gives 10.08
 * exactly.
 */
public final class SpinnerKeysHelper {

    private SpinnerKeysHelper() {
    }

    /** The price moved by count times a fixed amount, for example 10.00 up 3 clicks of 0.01 gives 10.03. */
    public static double getPriceModifiedByFixedAmount(SymbolData symbolData, double currentPrice, SpinnerKeyAction action,
            Number incrementValue, int count, TradeType tradeType) {
        BigDecimal change = decimal(incrementValue.doubleValue()).multiply(BigDecimal.valueOf(steps(action, count)));
        return decimal(currentPrice).add(change).doubleValue();
    }

    /**
     * The price moved by count times incrementValue ticks, the tick being the symbol's spinner tick
     * at the current price: 10.00 up 2 clicks of 3 ticks of 0.01 gives 10.06. Without symbol data
     * or a tick the price stays as it is.
     */
    public static double getPriceModifiedByTickIncrement(SymbolData symbolData, double currentPrice, SpinnerKeyAction action,
            Number incrementValue, int count, TradeType tradeType) {
        double tick = symbolData == null ? 0.0 : symbolData.getTickIncrementForUISpinnersOnly(currentPrice);
        if (tick <= 0.0) {
            return currentPrice;
        }
        BigDecimal change = decimal(tick).multiply(decimal(incrementValue.doubleValue()))
                .multiply(BigDecimal.valueOf(steps(action, count)));
        return decimal(currentPrice).add(change).doubleValue();
    }

    /**
     * The price moved by count times incrementValue basis points of itself, then put on the
     * symbol's tick: a buy rounds down and a sell up, so the order never pays more or takes less
     * than the move asks; any other side rounds to the nearest tick. 50.00 up one click of 10
     * basis points gives 50.05.
     */
    public static double getPriceModifiedByBasisPoints(SymbolData symbolData, double currentPrice, SpinnerKeyAction action,
            Number incrementValue, int count, TradeType tradeType) {
        BigDecimal factor = decimal(incrementValue.doubleValue()).multiply(BigDecimal.valueOf(steps(action, count)))
                .divide(BigDecimal.valueOf(10000));
        BigDecimal price = decimal(currentPrice).add(decimal(currentPrice).multiply(factor));
        double tick = symbolData == null ? 0.0 : symbolData.getTickIncrementForUISpinnersOnly(price.doubleValue());
        if (tick > 0.0) {
            RoundingMode mode = TradeType.isBuy(tradeType) ? RoundingMode.FLOOR
                    : TradeType.isSell(tradeType) ? RoundingMode.CEILING : RoundingMode.HALF_UP;
            BigDecimal bdTick = decimal(tick);
            price = price.divide(bdTick, 0, mode).multiply(bdTick);
        }
        return price.doubleValue();
    }

    /** The size moved by count times a fixed number of shares or contracts. */
    public static int getSizeModifiedByFixedAmount(int currentSize, SpinnerKeyAction action, Number incrementValue, int count) {
        return currentSize + steps(action, count) * incrementValue.intValue();
    }

    /**
     * The size moved by count times incrementValue lots. A lot is the symbol's round lot, or the
     * default order size (100 unless set) when the symbol has none; without symbol data it is one.
     */
    public static int getSizeModifiedByMultiple(SymbolData symbolData, int currentSize, SpinnerKeyAction action,
            Number incrementValue, int count) {
        double lot = 1.0;
        if (symbolData != null) {
            SymbolAttributeData roundLotSize = symbolData.getAttribute(2352);
            Object value = roundLotSize == null ? null : roundLotSize.getValue();
            if (value instanceof Number && ((Number) value).longValue() != 0) {
                lot = ((Number) value).longValue();
            } else {
                lot = CustomDefaultsUtil.getDoubleProperty(symbolData, OESettingsData.getDefaults(),
                        symbolData.getSubscribedSymbolString(), "oe.default.size", 100.0);
            }
        }
        return currentSize + (int) Math.round(steps(action, count) * incrementValue.doubleValue() * lot);
    }

    /** The size moved by count times incrementValue percent of itself, to the nearest unit. */
    public static int getSizeModifiedByPercentage(int currentSize, SpinnerKeyAction action, Number incrementValue, int count) {
        return currentSize + (int) Math.round(currentSize * steps(action, count) * incrementValue.doubleValue() / 100.0);
    }

    private static int steps(SpinnerKeyAction action, int count) {
        return action == SpinnerKeyAction.DECREMENTED ? -count : count;
    }

    /** The printed form of the double, so 0.05 stays 0.05 rather than its binary neighbour. */
    private static BigDecimal decimal(double value) {
        return new BigDecimal(String.valueOf(value));
    }
}
