package com.rentazo.fa.data.tm.calculator.field.position;

import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.OrderMessages;
import com.rentazo.fa.data.tm.calculator.field.AbstractCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * The profit and loss of a position today: what was realized today (65321, or the closed P&amp;L
 * 24597 when the position has no day value) and what the long and short sides gained since the
 * previous close, less the fees of the open side.
 */
public class DayPLCalculator extends AbstractCalculator {

    static final int REAL_PL_DAY = 65321;
    static final int POS_CLOSED_PL = 24597;

    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        return CalculatorValues.doubleValue(fid, dayPLValue(calculatorProvider));
    }

    public static double dayPLValue(CalculatorProvider calculatorProvider) {
        final OrderMessage orderMessage = calculatorProvider.getOrderMessage();
        final double realizedDayPL = OrderMessages.getDouble(orderMessage, REAL_PL_DAY,
                () -> OrderMessages.getDouble(orderMessage, POS_CLOSED_PL, 0.0));
        final double unrealizedDayPL =
                AbstractUnrealizedDayPLCalculator.unrealizedDayPLValue(calculatorProvider, PositionSide.LONG)
                + AbstractUnrealizedDayPLCalculator.unrealizedDayPLValue(calculatorProvider, PositionSide.SHORT);
        return realizedDayPL + unrealizedDayPL - PositionCalculators.openSideFees(orderMessage);
    }
}
