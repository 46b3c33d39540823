/*
 * Shows an order's exchange as the first of these that succeeds: symbol attribute 3881 when it
 * holds a value, the name of the ExchangeCode matching the order's long field 29, or that field's
 * raw integer. With none of them it gives the null value.
 */
package com.rentazo.fa.data.tm.calculator.field.sad;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.AbstractCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.util.ExchangeCode;

public class ExchangeCodeCalculator extends AbstractCalculator {

	@Override
	public CalculatorValue calculateComponentValue(final TMField fid,
		final CalculatorProvider calculatorProvider) {
		final SymbolAttributeData sad = Calculators.sadValue(3881, calculatorProvider.getSymbolData());
		// An attribute that is present but holds a null value falls through to the order-based
		// lookups.
		if (sad != null && sad.getValue() != null) {
			return CalculatorValues.sadValue(fid, sad);
		}
		
		final ExchangeCode exchangeCode = getExchangeCode(calculatorProvider.getOrderMessage());

		if (exchangeCode != null) {
			return CalculatorValues.stringValue(fid, exchangeCode.getExchangeName());
		}

        // fallback to the raw exchange field value as an Integer
        final OEFieldLong exchangeField = calculatorProvider.getOrderMessage().getLong(29);
        // Reached when field 29 is absent or its integer matches no ExchangeCode.
        if (exchangeField != null) {
            return CalculatorValues.integerValue(fid, exchangeField.getInteger());
        }

		return CalculatorValues.nullValue(fid);
	}

    /**
     * Looks up the exchange code keyed by the order's exchange field value.
     */
    public static ExchangeCode getExchangeCode(final OrderMessage orderMessage) {
		// Without field 29 there is nothing to look up. Otherwise the lookup result is returned as
		// is, and the caller above checks it for null.
		final OEFieldLong exchangeField = orderMessage.getLong(29);
		if (exchangeField == null) {
			return null;
		}
        return ExchangeCode.findExchangeCode(exchangeField.getInteger());
	}
}
