/*
 * Works out an order's arrival price from analytics values and symbol prices.
 * calculateComponentValue first compares three times, each measured in seconds from the market
 * open: the order's initial time, the current time, and the first fill time (or the current time
 * when there is no fill). An order that arrived before the open, while the market is now open,
 * takes the open price. Every other order takes the midpoint of its initial ask and bid when that
 * quote passes a spread check, and the field 121 price otherwise. Composite rows sum their
 * children through CalculatorValues.sumValue.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.OpenDateTimeAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.analytics.AnalyticsCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

import java.util.Collection;
import java.util.concurrent.TimeUnit;

public class ArrivalPriceCalculator implements Calculator {

    @Override
    public CalculatorValue calculateComponentValue(final TMField field, final CalculatorProvider calculatorProvider) {
        SymbolData symbolData = calculatorProvider.getSymbolData();
        long initialOpenDelta = initialOpenTimeDelta(calculatorProvider);
        long nowOpenDelta = nowOpenTimeDelta(calculatorProvider);
        long firstFillOpenDelta = firstFillOpenTimeDelta(calculatorProvider);

        // the order came in before the market opened: use the open price, falling back to the previous close
        if ((initialOpenDelta < 0) && (nowOpenDelta > 0) && (firstFillOpenDelta >= 0)) {
            // Field 111 is read with a fallback lambda that reads field 121 with a default of 0.0.
            double openPrice = Calculators.getPrice(symbolData, 111, aPClose -> Calculators.getPrice(aPClose, 121, 0.0));
            return CalculatorValues.doubleValue(field, openPrice);
        }
        else {
            // do the arrival price calculation
            double arrivalPrice = arrival(calculatorProvider);
            if (arrivalPrice > 0.0) {
                return CalculatorValues.doubleValue(field, arrivalPrice);
            }
            else {
                // no arrival price calculated. Default to P_Close.
                return pCloseValue(field, symbolData);
            }
        }
    }

    @Override
    public CalculatorValue calculateCompositeValue(final TMField field, final Composite compositeProvider) {
        // The head row of a pairs multileg shows no value, whatever its children hold.
        if (compositeProvider.isHeadFor(Multileg.PAIRS)) {
            return CalculatorValues.nullValue(field);
        }
        else {
            final Collection<? extends AbstractCalculatorProvider> calculatorProviders;
            // Targets are preferred over orders; when there are no children at all the result is
            // an explicit zero instead of an empty summary.
            if (compositeProvider.hasTargets()) {
                calculatorProviders = compositeProvider.getTargets();
            }
            else {
                calculatorProviders = compositeProvider.getOrders();
            }

            if (!calculatorProviders.isEmpty()) {
                return CalculatorValues.sumValue(field, calculatorProviders);
            }
            else {
                return CalculatorValues.zeroDoubleValue(field);
            }
        }
    }

    private long initialOpenTimeDelta(final CalculatorProvider calculatorProvider) {
        final CalculatorValue initialTimeValue = initialTime(calculatorProvider);
        if (initialTimeValue.isNullOrEmpty()) {
            return -1;
        }
        long openTime = openTime(calculatorProvider);
        // The analytics time is in milliseconds and openTime is in seconds, so the time is
        // converted before subtracting.
        long initialTime = TimeUnit.MILLISECONDS.toSeconds(initialTimeValue.getLong());
        // An initial time of 0 or less counts as missing and gives -1 here.
        if ((openTime > 0) && (initialTime > 0)) {
            return initialTime - openTime;
        }
        else {
            return -1;
        }
    }

    private long nowOpenTimeDelta(final CalculatorProvider calculatorProvider) {
        long openTime = openTime(calculatorProvider);
        if (openTime <= 0) {
            return -1;
        }
        long now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis());
        return now - openTime;
    }

    private long firstFillOpenTimeDelta(final CalculatorProvider calculatorProvider) {
        long openTime = openTime(calculatorProvider);
        if (openTime <= 0) {
            // there is no open time
            return -1;
        }
        // With no first fill this measures the current time, so an unfilled order after the open
        // gives a positive delta.
        long firstFillTime = TimeUnit.MILLISECONDS.toSeconds(firstFillTimeOrNow(calculatorProvider));
        return firstFillTime - openTime;
    }

    private long openTime(final CalculatorProvider calculatorProvider) {
        final SymbolAttributeData sad = Calculators.sadValue(4143, calculatorProvider.getSymbolData());
        if (!(sad instanceof OpenDateTimeAD)) {
            return -1;
        }
        OpenDateTimeAD openDateTimeAD = (OpenDateTimeAD) sad;
        // The attribute must be an OpenDateTimeAD; any other type, or none, means there is no open
        // time and -1 is returned.
        return TimeUnit.MILLISECONDS.toSeconds(openDateTimeAD.getStartOfMarketGMT());
    }

    private long firstFillTimeOrNow(final CalculatorProvider calculatorProvider) {
        final CalculatorValue firstFillTimeValue = firstFillTime(calculatorProvider);
        if (firstFillTimeValue.isNullOrEmpty()) {
            return System.currentTimeMillis();
        }
        // The value is returned in milliseconds, and the caller converts it to seconds.
        return firstFillTimeValue.longValue();
    }

    private CalculatorValue pCloseValue(final TMField field, final SymbolData symbolData) {
        double pClosePrice = Calculators.getPrice(symbolData, 121, 0.0);
        return CalculatorValues.doubleValue(field, pClosePrice);
    }

    private double arrival(final CalculatorProvider calculatorProvider) {
        final CalculatorValue initialAskValue = initialAsk(calculatorProvider);
        final CalculatorValue initialBidValue = initialBid(calculatorProvider);
        if (initialAskValue.isNullOrEmpty() || initialBidValue.isNullOrEmpty()) {
            return -1;
        }
        final double ask = initialAskValue.doubleValue();
        final double bid = initialBidValue.doubleValue();
        final double smaller = Math.min(ask, bid);
        final double larger = Math.max(ask, bid);
        // A zero or negative side makes the spread ratio meaningless and would divide by zero, so
        // such quotes are rejected.
        if (smaller <= 0) {
            return -1;
        }
        else {
            // reject quotes whose spread is 4% or more of the lower price
            boolean isValidThreshold = ((larger - smaller) / smaller) < 0.04;
            // An ask of 10.2 with a bid of 10.0 gives a ratio of 0.2 / 10.0 = 0.02, which passes
            // and returns 10.1. An ask of 10.5 with a bid of 10.0 gives 0.05, which fails, so the
            // caller uses field 121.
            if (!isValidThreshold) {
                return -1;
            }
        }
        // The midpoint uses the raw ask and bid, so the order of the two inputs does not matter.
        return (ask + bid) / 2;
    }

    public CalculatorValue initialAsk(final CalculatorProvider calculatorProvider) {
        return AnalyticsCalculator.analyticsFieldIdValue(41482, calculatorProvider);
    }

    public CalculatorValue initialBid(final CalculatorProvider calculatorProvider) {
        return AnalyticsCalculator.analyticsFieldIdValue(41484, calculatorProvider);
    }

    private CalculatorValue initialTime(final CalculatorProvider calculatorProvider) {
        return AnalyticsCalculator.analyticsFieldIdValue(41477, calculatorProvider);
    }

    private CalculatorValue firstFillTime(final CalculatorProvider calculatorProvider) {
        return AnalyticsCalculator.analyticsFieldIdValue(41792, calculatorProvider);
    }
}
