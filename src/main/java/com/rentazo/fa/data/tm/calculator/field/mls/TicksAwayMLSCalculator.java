/*
 * Ticks-away calculator for MLS legs. The plain path reads a stored double attribute at 3940 plus
 * the leg index from the head's symbol data. Under the "PnL Neutral Difference" strategy, it works
 * the value out again from the sibling orders. For that it uses the TicksAwayCalcUtil helpers,
 * wrapped so that their null results become empty Optionals. The resulting tick count is rounded
 * to a whole number.
 */
package com.rentazo.fa.data.tm.calculator.field.mls;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEDebug;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.util.StringOut;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Optional;

public class TicksAwayMLSCalculator extends AbstractMLSCalculator {
    @Override
    Optional<Number> getLegValue(SymbolData symbolData, int legIndex) {

        // Leg index 2 reads attribute 3942. Anything other than a double attribute gives the empty
        // result.
        SymbolAttributeData sad = symbolData.getAttribute(3940 + legIndex);
        if (sad instanceof DoubleAD) {
            double dblValue = ((DoubleAD) sad).getDoubleValue();
            return Optional.of(dblValue);
        }
        return NAN;
    }

    @Override
    Optional<Number> getLegValueStrategy(Collection<CalculatorProvider> siblingMessages, SymbolData headSymbolData, SymbolData symbolData, String strategy, OrderMessage message, int legIndex) {

        // This path uses the provider's own symbol data, not the head's. Other strategies fall
        // back to getLegValue with that same symbol data.
        if ((strategy != null) && strategy.equals("PnL Neutral Difference")) {
            return _getLegValuePNLNeutral(siblingMessages, symbolData, message, legIndex);
        }

        return getLegValue(symbolData, legIndex);
    }

    /**
     * Uses the same arithmetic as TicksAwayCalcUtil.getLegValuePNLNeutral, but a missing input
     * gives an empty Optional and the final count is rounded.
     */
    private Optional<Number> _getLegValuePNLNeutral(Collection<CalculatorProvider> siblingProvider, SymbolData symbolData, OrderMessage message, int legIndex) {
        double notionalDiffLimit;
        double legQuotePrice;
        double quotePriceMinusFarPrice;
        double farPriceNotional_buy = 0.0;
        double farPriceNotional_sell = 0.0;
        double farPriceNotional_thisLeg;
        double notionalLimitCalcPartial_buy = 0.0;
        double notionalLimitCalcPartial_sell = 0.0;
        double ticksAway;
        Optional<Number> ticksAwayNumber = NAN;

        legQuotePrice = 0;
        quotePriceMinusFarPrice = 0.0;


        // One sibling with a missing limit notional or far-price notional stops the whole leg.
        // Trade types other than 1 and 2 are left out of the totals.
        for (CalculatorProvider sibling : siblingProvider) {

            OrderMessage siblingMessage = sibling.getOrderMessage();
            SymbolData siblingSymbol = sibling.getSymbolData();

            Optional<Number> notionalLimitCalcPartial = _computeNotionalLimitCalcLeg(siblingSymbol, siblingMessage);
            if (!notionalLimitCalcPartial.isPresent()) {
                return NAN;
            }

            Optional<Number> siblingFarPx = _computeFarPxNotionals(siblingSymbol, siblingMessage);
            if (!siblingFarPx.isPresent()) {
                return NAN;
            }

            switch (siblingMessage.getTradeType()) {
                case 1:
                    notionalLimitCalcPartial_buy += notionalLimitCalcPartial.get().doubleValue();
                    farPriceNotional_buy += siblingFarPx.get().doubleValue();
                    break;
                case 2:
                    notionalLimitCalcPartial_sell += notionalLimitCalcPartial.get().doubleValue();
                    farPriceNotional_sell += siblingFarPx.get().doubleValue();
                    break;
            }

        }

        notionalDiffLimit = notionalLimitCalcPartial_buy - notionalLimitCalcPartial_sell;

        //now the ith leg
        Optional<Number> farPx = _computeFarPxNotionals(symbolData, message);
        if (!farPx.isPresent()) {
            return NAN;
        }
        farPriceNotional_thisLeg = farPx.get().doubleValue();
        Optional<Number> notionalLimitCalcPartial = _getNotionalPartials(symbolData, message);

        // A zero notional is treated like a missing one, which also prevents dividing by zero
        // below.
        if ((notionalLimitCalcPartial.isPresent() && (notionalLimitCalcPartial.get().doubleValue() != 0.0))) {
            double ni = notionalLimitCalcPartial.get().doubleValue();
            double yi;
            double zi;
            PriceAD price = null;
            switch (message.getTradeType()) {
                case 1:
                    price = (PriceAD) symbolData.getAttribute(34);
                    yi = farPriceNotional_buy - farPriceNotional_thisLeg;
                    // Buy leg: finds the price at which this leg's notional balances the net limit
                    // notional, the sell far notionals and the other buy far notionals.
                    legQuotePrice = (notionalDiffLimit + farPriceNotional_sell - yi) / ni;
                    break;
                case 2:
                    price = (PriceAD) symbolData.getAttribute(35);
                    zi = farPriceNotional_sell - farPriceNotional_thisLeg;
                    // Sell leg mirror: the buy far total minus the net limit notional and the
                    // other sell far notionals, divided by this leg's notional.
                    legQuotePrice = (farPriceNotional_buy - notionalDiffLimit - zi) / ni;
                    break;
            }

            // A trade type other than 1 or 2 leaves price null, so the result is empty.
            if (price == null) {
                return NAN;
            }
            quotePriceMinusFarPrice = legQuotePrice - price.getDoubleValue();
        } else {
            return NAN;
        }
        double tickInc = Calculators.tickIncrement(symbolData);
        ticksAway = (quotePriceMinusFarPrice / tickInc);
        try {
            // Rounds half up to whole ticks, so 2.5 becomes 3, -2.5 becomes -3 and 2.4 becomes 2.
            // An infinite or NaN count, for example from a zero tick increment, makes the
            // BigDecimal constructor throw, which returns the empty result.
            BigDecimal bdTicksAwayRounded = new BigDecimal(ticksAway);
            BigDecimal bdTicksAwayRoundedToZeroP = bdTicksAwayRounded.setScale(0, BigDecimal.ROUND_HALF_UP);
            ticksAwayNumber = Optional.of(bdTicksAwayRoundedToZeroP.doubleValue());
            // Logs the raw and rounded counts only at debug level 2 or above.
            if (OEDebug.debug >= 2) {
                StringOut.println("Ticks Away : " + symbolData.getDisplaySymbolString()
                    + "\t, " + ticksAway +
                    ", " + bdTicksAwayRounded + ", " + bdTicksAwayRoundedToZeroP);
            }
        } catch (Exception ex) {
            return NAN;
        }
        return ticksAwayNumber;
    }


    /**
     * Turns the helper's null into the empty result, so the caller can test isPresent.
     */
    private Optional<Number> _computeNotionalLimitCalcLeg(SymbolData symbolData, OrderMessage message) {
        Double notionalLimit = TicksAwayCalcUtil.computeNotionalLimitCalcLeg(symbolData, message);
        if (notionalLimit != null) return Optional.of(notionalLimit);
        else
            return NAN;
    }


    /**
     * A null notional becomes the empty result. A zero notional stays present and is rejected by
     * the caller.
     */
    private Optional<Number> _getNotionalPartials(SymbolData symbolData, OrderMessage message) {
        Double notionalLimit = TicksAwayCalcUtil.getNotionalPartials(symbolData, message);
        if (notionalLimit != null) return Optional.of(notionalLimit);
        else
            return NAN;
    }

    /**
     * A null far-price notional becomes the empty result.
     */
    private Optional<Number> _computeFarPxNotionals(SymbolData symbolData, OrderMessage message) {
        Double farPx = TicksAwayCalcUtil.computeFarPxNotionals(symbolData, message);
        if (farPx != null) return Optional.of(farPx);
        else
            return NAN;
    }

}
