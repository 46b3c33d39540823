package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.position.DayPLCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.OrderCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * Trading P&L is day P&L minus start-of-day P&L for each entry. Futures without a positive tick
 * value get a null value instead.
 */
public class TradingPandLCalculator extends AbstractCalculator
{
    /**
     * Calculates the trading PandL value from the components of the given {@link CalculatorProvider}.
     *
     * @param fid                the field to set this value on
     * @param calculatorProvider the calculator provider to calculate with
     * @return the calculated double value of the trading PandL value
     */
    @Override
    public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider)
    {
        final SymbolData data = calculatorProvider.getSymbolData();

        // null if its a future and does not have a nonzero tick value.
        if (data.isFuture() && Calculators.tickValue(data) <= 0)
        {
            return CalculatorValues.nullValue(fid);
        }

        return CalculatorValues.doubleValue(fid, Double.valueOf(tradePLValue(calculatorProvider)));
    }

    @Override
    public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider)
    {
        // The composite value is a summary over its orders, not a fresh calculation from composite
        // data.
        final Iterable<OrderCalculatorProvider> entries = compositeProvider.getOrders();
        return getSummaryValue(fid, entries);
    }

    //day pl (sod+trading) less sod pl
    public static double tradePLValue(final CalculatorProvider calculatorProvider)
    {
        // For example, a day P&L of 1500 and a start-of-day P&L of 400 give a trading P&L of 1100.
        final double dayPL = DayPLCalculator.dayPLValue(calculatorProvider);
        final double sodPL = StartOfDayPandLCalculator.startOfDayPlValue(calculatorProvider);
        return dayPL - sodPL;
    }
}
