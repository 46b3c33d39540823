/*
 * Computes how many ticks an MLS leg's price is from the quote price that would balance the
 * strategy's buy and sell notionals. Each sibling adds a limit notional and a far-price notional
 * to a buy total or a sell total, chosen by its trade type. The leg's own far-price notional and
 * notional then give its balancing quote price. That price is compared with the far price and
 * divided by the tick increment. The helpers return null when an input is missing or cannot be
 * parsed, and any null stops the result with null.
 */
package com.rentazo.fa.data.tm.calculator.field.mls;

import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.util.StringOut;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Collection;

public class TicksAwayCalcUtil {

    public static Double getLegValuePNLNeutral(Collection<CalculatorProvider> siblingProvider, SymbolData symbolData, OrderMessage message, int legIndex) {
        double notionalDiffLimit;
        double legQuotePrice;
        double quotePriceMinusFarPrice;
        double farPriceNotional_buy = 0.0;
        double farPriceNotional_sell = 0.0;
        double farPriceNotional_thisLeg;
        double notionalLimitCalcPartial_buy = 0.0;
        double notionalLimitCalcPartial_sell = 0.0;
        double ticksAway;

        legQuotePrice = 0;
        quotePriceMinusFarPrice = 0.0;


        // Trade type 1 adds to the buy totals and trade type 2 adds to the sell totals. Siblings
        // with any other trade type are still checked for missing inputs, but they add nothing.
        for (CalculatorProvider sibling : siblingProvider) {

            OrderMessage siblingMessage = sibling.getOrderMessage();
            SymbolData siblingSymbol = sibling.getSymbolData();

            Double notionalLimitCalcPartial = computeNotionalLimitCalcLeg(siblingSymbol, siblingMessage);
            if (notionalLimitCalcPartial == null) {
                return null;
            }
            Double siblingFarPx = computeFarPxNotionals(siblingSymbol, siblingMessage);
            if (siblingFarPx == null) {
                return null;
            }
            switch (siblingMessage.getTradeType()) {
                case 1:
                    notionalLimitCalcPartial_buy = notionalLimitCalcPartial_buy + notionalLimitCalcPartial;
                    farPriceNotional_buy = farPriceNotional_buy + siblingFarPx;
                    break;
                case 2:
                    notionalLimitCalcPartial_sell = notionalLimitCalcPartial_sell + notionalLimitCalcPartial;
                    farPriceNotional_sell = farPriceNotional_sell + siblingFarPx;
                    break;
            }
        }


        // Net limit notional: buys of 1000 and sells of 400 give 600.
        notionalDiffLimit = notionalLimitCalcPartial_buy - notionalLimitCalcPartial_sell;

        //now the ith leg
        Double farPx = computeFarPxNotionals(symbolData, message);
        if (farPx == null) {
            return null;
        }
        farPriceNotional_thisLeg = farPx.doubleValue();
        Double notionalLimitCalcPartial = getNotionalPartials(symbolData, message);
        // A null or zero notional for this leg returns null, which also stops the division below
        // from dividing by zero.
        if ((notionalLimitCalcPartial != null) && (notionalLimitCalcPartial != 0.0)) {
            double ni = notionalLimitCalcPartial.doubleValue();
            double yi;
            double zi;
            PriceAD price = null;
            switch (message.getTradeType()) {
                case 1:
                    price = (PriceAD) symbolData.getAttribute(34);
                    yi = farPriceNotional_buy - farPriceNotional_thisLeg;
                    // Buy leg: with net 600, sell far 400, buy far 1500, this leg's far 1000 and
                    // ni 100, yi is 500 and the quote price is (600 + 400 - 500) / 100 = 5.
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

            // A trade type other than 1 or 2 leaves price null, so the result is null.
            if (price == null) {
                return null;
            }
            quotePriceMinusFarPrice = legQuotePrice - price.getDoubleValue();
        } else {
            return null;
        }
        double tickInc = Calculators.tickIncrement(symbolData);
        // No rounding is done here. A difference of 0.5 with a tick increment of 0.25 gives 2.0,
        // and a zero tick increment gives an infinite or NaN result.
        ticksAway = (quotePriceMinusFarPrice / tickInc);
        return ticksAway;
    }

    public static Double computeNotionalLimitCalcLeg(SymbolData symbolData, OrderMessage message) {

        try {
            // The limit notional is the price parsed from field 427 times the leg notional. A null
            // from either factor throws on unboxing, the catch logs it, and the method returns
            // null.
            double legPrice = getNumberFieldString(message, 427);
            double notionalLimitCalcPartial = legPrice * getNotionalPartials(symbolData, message);
            return Double.valueOf(notionalLimitCalcPartial);
        } catch (Exception ex) {
            StringOut.println("missing parameters for partial calculation of Notional Limit");
            return null;
        }
    }


    public static Double computeFarPxNotionals(SymbolData symbolData, OrderMessage message) {
        double farPxNotionals;
        try {
            PriceAD price;
            // Side 1 uses attribute 34, and any other side uses 35. A missing side, or a missing
            // price attribute, throws inside the try and gives null.
            long side = getNumberFieldInteger(message, 26);
            if (side == 1) {
                price = (PriceAD) symbolData.getAttribute(34);
            } else {
                price = (PriceAD) symbolData.getAttribute(35);
            }
            farPxNotionals = price.getDoubleValue() * getNotionalPartials(symbolData, message);
            return Double.valueOf(farPxNotionals);
        } catch (Exception ex) {
            StringOut.println("missing parameters for partial calculation of Far Price Notional");
            return null;
        }
    }


    public static Double getNotionalPartials(SymbolData symbolData, OrderMessage message) {

        double notionalPartial;
        try {
            // Notional = leaves quantity (field 37) × price ratio × value of one point × FX rate
            // (field 423). For example, 10 × 1 × 50 × 1 = 500. A null quantity or rate throws on
            // unboxing and gives null.
            double priceRatio = getPriceRatio(message);
            long leavesQty = getNumberFieldInteger(message, 37);
            double val1Pt = getVal1Pt(symbolData);
            double fxRate = getNumberFieldString(message, 423);

            notionalPartial = leavesQty * priceRatio * val1Pt * fxRate;
            return notionalPartial;
        } catch (Exception ex) {
            StringOut.println("missing parameters for partial calculation of Notional");
            return null;
        }
    }

    public static double getVal1Pt(SymbolData symbolData) {
        // Uses the symbol's one-point value when it is positive; otherwise it takes tick value
        // over tick increment, e.g. 12.5 / 0.25 = 50. If neither works, the non-positive value is
        // returned as it is.
        double valueOnePointD = SymbolDataUtil.getValueOnePointIfDiffFromContractSize(symbolData);

        if (valueOnePointD > 0) return valueOnePointD;
        double tickValue = Calculators.tickValue(symbolData);
        double tickInc = Calculators.tickIncrement(symbolData);
        if ((tickValue > 0) && (tickInc > 0)) {
            valueOnePointD = tickValue / tickInc;
        }
        return valueOnePointD;
    }

    public static Double getPriceRatio(OrderMessage message) {
        double priceRatio;
        // Each factor defaults to 1.0 when its parse gives null. Values of 2 and 0.5 give a ratio
        // of 1.0, and so do two null parses.
        Double mult1 = getNumberFieldString(message, 361);
        Double mult2 = getNumberFieldString(message, 424);

        if (mult1 == null) {
            mult1 = 1.0D;
        }
        if (mult2 == null) {
            mult2 = 1.0D;
        }
        priceRatio = mult1.doubleValue() * mult2.doubleValue();
        return Double.valueOf(priceRatio);
    }

    public static Double getNumberFieldString(OrderMessage orderMessage, int fieldId) {

        try {
            OEField priceField = orderMessage.findField(fieldId);
            // Parses with the default-locale NumberFormat, which reads the leading number and
            // ignores any text after it. Text with no leading number logs the parse message and
            // returns null; only ParseException is caught here.
            return NumberFormat.getInstance().parse(priceField.getDataAsString()).doubleValue();
        } catch (ParseException e) {
            StringOut.println(e.getLocalizedMessage());
        }
        return null;

    }

    public static Long getNumberFieldInteger(OrderMessage orderMessage, int fieldId) {
        try {
            OEField numberField = orderMessage.findField(fieldId);
            // A long field is read directly. A string field is parsed and cut to a long, so "3.9"
            // gives 3. Any other field type, or no field at all, returns null.
            if (numberField instanceof OEFieldLong) {
                return ((OEFieldLong) numberField).getLongInteger();
            } else if (numberField instanceof OEFieldString) {
                return NumberFormat.getInstance().parse(numberField.getDataAsString()).longValue();
            }
        } catch (ParseException e) {
            StringOut.println(e.getLocalizedMessage());
        }
        return null;
    }
}
