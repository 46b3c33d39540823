/*
 * Computes the market value of an order's exposure, split by position side. The field id selects
 * long, short or combined exposure. Options use the underlier's last price and stocks or futures
 * use the symbol's last price. Each path multiplies a share count by a price, and futures or
 * single-leg options also scale by contract size. Future options yield NaN, which the component
 * path turns into a null value.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.ContrSizeAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oc.OptionData;
import com.rentazo.fa.data.oc.OptionDataAD;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.position.PositionCalculators;
import com.rentazo.fa.data.tm.calculator.field.position.PositionSide;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.util.StringOut;

public class ExposureCalculator extends AbstractCalculator {
    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        return getSummaryValue(fid, compositeProvider.getOrders());
    }

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        double exposureValue = 0;
        final PositionSide exposureSide;
        switch (fid.getID()) {
            // Field 65390 selects long exposure and 65391 short. Any other id uses NONE, which
            // counts both sides.
            case 65390:
                exposureSide = PositionSide.LONG;
                break;
            case 65391:
                exposureSide = PositionSide.SHORT;
                break;
            default:
                exposureSide = PositionSide.NONE;
                break;
        }
        exposureValue = exposure(exposureSide, calculatorProvider);
        if (Double.isNaN(exposureValue)) {
            return CalculatorValues.nullValue(fid);
        } else {
            return CalculatorValues.doubleValue(fid, exposureValue);
        }
    }

    public static double exposure(PositionSide exposureSide, CalculatorProvider calculatorProvider) {
        final OrderMessage message = calculatorProvider.getOrderMessage();
        double exposure = 0;
        // The future-option check must come before isOption so that future options take the NaN
        // path and never reach the option calculation.
        if (message.isFutureOption()) {
            //not calculating for future options currently
            exposure = Double.NaN;
        } else if (message.isOption()) {
            exposure = calculateOptionExposure(exposureSide, calculatorProvider);
        } else {
            exposure = calculateStockAndFutureExposure(exposureSide, calculatorProvider);
        }
        return exposure;
    }

    /**
     * A bought call or a sold put counts as long, and a bought put or a sold call counts as short.
     * Buy means trade type 1 or 99 and sell means 2 or 3. Field 378 holds 1 for a call and 0 for a
     * put, and when it is missing the default -1 matches neither, so shares stay 0. Inside each
     * branch the buy-side quantity is taken exactly when the trade is a buy, for example a bought
     * call or a bought put.
     */
    private static double calculateOptionExposure(PositionSide exposureSide, CalculatorProvider calculatorProvider) {
        final OrderMessage message = calculatorProvider.getOrderMessage();
        final int tradeType = message.getTradeType();
        final int callOrPut = OrderMessages.getInteger(message, 378, -1);
        final boolean isBuy = tradeType == 1 || tradeType == 99;
        final boolean isSell = tradeType == 2 || tradeType == 3;
        final boolean isCall = callOrPut == 1;
        final boolean isPut = callOrPut == 0;
        long shares = 0;
        if ((isBuy && isCall) || (isSell && isPut)) {
            if (exposureSide == PositionSide.LONG || exposureSide == PositionSide.NONE) {
                shares = callOrPut == 1 ? Calculators.buySideQuantity(calculatorProvider) : Calculators.sellSideQuantity(calculatorProvider);
            }
        } else if ((isBuy && isPut) || (isSell && isCall)) {
            if (exposureSide == PositionSide.SHORT || exposureSide == PositionSide.NONE) {
                shares = callOrPut == 0 ? Calculators.buySideQuantity(calculatorProvider) : Calculators.sellSideQuantity(calculatorProvider);
            }
        }
        final long originalQuantity = OrderMessages.getLong(message, 24638, 0);
        // For example, buying 5 calls with field 24638 equal to 5, a contract size of 100 and an
        // underlier last of 50.0 gives 5 × 100 × 50.0 = 25000. When the contract-size attribute is
        // missing the default of 0 applies, so the result becomes 0.
        if (originalQuantity == shares) {
            // original quantity == shares means its a single order as opposed to one component
            // of a multileg order (in which case original quantity == multiLegRatio*shares)
            SymbolData symbolData = calculatorProvider.getSymbolData();
            long contractSize = getContractSize(symbolData, 0L);
            shares *= contractSize;
        }
        double price = lastPriceUnderlier(calculatorProvider);
        return calculateExposure(shares, price);
    }

    private static double calculateStockAndFutureExposure(PositionSide exposureSide, CalculatorProvider calculatorProvider) {
        final OrderMessage message = calculatorProvider.getOrderMessage();
        final SymbolData symbolData = calculatorProvider.getSymbolData();
        final int tradeType = message.getTradeType();
        final double price = Calculators.last(symbolData);
        final long shares = stockShares(calculatorProvider);
        double exposure = 0;
        // Only the side requested by exposureSide contributes. For example, selling 200 shares at
        // a last of 10.0 gives 2000 for SHORT or NONE and 0 for LONG. Trade types other than 1,
        // 99, 2 and 3 give 0.
        if (tradeType == 1 || tradeType == 99) {
            if (exposureSide == PositionSide.LONG || exposureSide == PositionSide.NONE) {
                exposure = calculateExposure(shares, price);
            }
        } else if (tradeType == 2 || tradeType == 3) {
            if (exposureSide == PositionSide.SHORT || exposureSide == PositionSide.NONE) {
                exposure = calculateExposure(shares, price);
            }
        }
        // The contract size from the order, or else from the symbol, multiplies the already
        // computed value for futures.
        if (message.isFuture()) {
            long contractSize = Calculators.contractSizeFromOrderThenSymbol(calculatorProvider);
            exposure *= contractSize;
        }
        return exposure;
    }

    private static double calculateExposure(long shares, double price) {
        return shares * price;
    }

    static double bidOrAskPrice(final CalculatorProvider calculatorProvider) {
        final SymbolData sd = calculatorProvider.getSymbolData();
        final OrderMessage message = calculatorProvider.getOrderMessage();
        return PositionCalculators.oePriceOrBidAsk(sd, message);
    }

    /**
     * The price is taken from the underlier of the option data in attribute 3868, using field 116
     * with a default of 0.0. Any exception, including a failed cast, is logged and leaves the
     * price at 0.
     */
    static double lastPriceUnderlier(final CalculatorProvider calculatorProvider) {
        double price = 0;
        try {
            final SymbolData symbolData = calculatorProvider.getSymbolData();
            OptionDataAD optionsDataAD = (OptionDataAD) symbolData.getAttribute(3868);
            if (optionsDataAD != null) {
                final OptionData optionData = (OptionData) optionsDataAD.getValue();
                final SymbolData underlierSymbolData = optionData.getUnderlierSymbolData();
                if (underlierSymbolData != null) {
                    price = Calculators.getPrice(underlierSymbolData, 116, 0.0);
                }
            }
        } catch (Exception e) {
            StringOut.printException(e);
            e.printStackTrace();
        }
        return price;
    }

    /**
     * An order that is neither buy side nor sell side contributes 0 shares.
     */
    private static long stockShares(final CalculatorProvider calculatorProvider) {
        if (Calculators.isBuySide(calculatorProvider)) {
            return Calculators.buySideQuantity(calculatorProvider);
        } else if (Calculators.isSellSide(calculatorProvider)) {
            return Calculators.sellSideQuantity(calculatorProvider);
        } else return 0L;
    }

    /**
     * Attribute 1795 supplies the contract size only if it is a ContrSizeAD; otherwise, or on a
     * NullPointerException, the default is returned.
     */
    private static long getContractSize(SymbolData symbolData, long defaultValue) {
        try {
            final SymbolAttributeData sad = Calculators.sadValue(1795, symbolData);
            if (!(sad instanceof ContrSizeAD))
                return defaultValue;
            final ContrSizeAD contrSizeAD = (ContrSizeAD) sad;
            return contrSizeAD.getLongValue();
        } catch (NullPointerException e) {
            StringOut.printException(e); // not sure about this behavior
            return defaultValue;
        }
    }
}
