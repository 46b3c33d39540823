/*
 * Computes a trade-manager field for a symbol and order by handing both to the field's calculator
 * through a private adapter. The adapter is an order message built from the symbol data and order,
 * reports itself as the order and offers no symbol keys. The result is an NCalendar for date-time
 * values, a double for numeric ones, and the display string otherwise.
 */
package com.rentazo.fa.data.customfields;

import com.google.common.collect.ImmutableList;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.oe.message.SymbolOrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.value.DateTimeCalculatorValue;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.symbol.CompleteSymbolKey;
import com.rentazo.util.NCalendar;

import java.util.List;
import java.util.Objects;

public class TradeManagerValueProvider extends CustomFieldValueProvider {

    private final TMField tmField;

    public TradeManagerValueProvider(TMField fieldId) {
        super(fieldId);
        tmField = Objects.requireNonNull(fieldId);
    }

    @Override
    public Object getValue(SymbolWithOrder value) {
        final SymbolData symbolData = value.getSymbolData();
        // Missing symbol data or a missing order yields the field's null-value display string
        // rather than null.
        if (symbolData == null) {
            return CalculatorValues.nullValue(tmField).getDisplayString();
        }
        final OrderMessage orderMessage = value.getOrderMessage();
        if (orderMessage == null) {
            return CalculatorValues.nullValue(tmField).getDisplayString();
        }
        CalculatorValue calculatorValue = tmField.calculateComponentValue(new CustomFieldCalculatorProvider(symbolData, orderMessage));
        // Date-time is tested first, so a date-time value that also reports numeric still becomes
        // a calendar built from its epoch milliseconds.
        if (calculatorValue instanceof DateTimeCalculatorValue) {
            NCalendar cbCal = new NCalendar();
            cbCal.setTimeInMillis(calculatorValue.getLong());
            return cbCal;
        } else if (calculatorValue.isNumeric()) {
            return calculatorValue.getDouble();
        } else {
            return calculatorValue.getDisplayString();
        }
    }

    private static class CustomFieldCalculatorProvider extends SymbolOrderMessage implements CalculatorProvider {
        private CustomFieldCalculatorProvider(SymbolData symbolData,
                OrderMessage orderMessage) {
            super(symbolData, orderMessage);
        }

        @Override
        public OrderMessage getOrderMessage() {
            // Returning this lets calculators read order fields from the same object that holds
            // the symbol data.
            return this;
        }

        @Override
        public List<CompleteSymbolKey> getSymbolKeys(AbstractCalculatorProvider.SymbolDomain symbolDomain) {
            // An empty list is returned for every domain, so calculations here see no additional
            // symbols.
            return ImmutableList.of();
        }
    }
}
