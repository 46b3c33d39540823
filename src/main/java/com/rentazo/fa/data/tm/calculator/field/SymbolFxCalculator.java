package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.base.Optional;
import com.google.common.base.Strings;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.CurrencySubscriptionException;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.tm.calculator.field.currency.CurrencyCalculators;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.util.StringOut;

/**
 * To calculate the conversion value required to change between SymbolData currency and instrument (system) currency.
 */
public class SymbolFxCalculator extends AbstractCalculator
{

    /**
     * Calculates currency conversion required for the passed in field. Only used with components.
     * 
     * @param fid
     *            the field
     * @param calculatorProvider
     *            the provider of symbol data etc.
     * @return the calculated value
     */
	@Override
	public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider)
    {
        final SymbolData symbolData = calculatorProvider.getSymbolData();

        final String symbolCurrencyKey = CurrencyCalculators.getCurrencyKey(symbolData);
        // Without a currency key for the symbol there is no source currency, so no rate is
        // requested.
        if (symbolCurrencyKey == null)
        {
            return CalculatorValues.nullValue(fid);
        }

        final String systemCurrency = OEFieldPrice.getSystemCurrency();
        // emptyToNull treats both a null and an empty system currency as missing.
        if (Strings.emptyToNull(systemCurrency) == null)
        {
            return CalculatorValues.nullValue(fid);
        }

        final double conversionRate;
        try
        {
            conversionRate = CurrencyCalculators.getConversionRate(symbolCurrencyKey, systemCurrency, Optional.absent());
            // The rate is returned as a price value tied to the symbol data rather than as a plain
            // double.
            return CalculatorValues.priceValue(fid, conversionRate, symbolData);
        }
        catch (final CurrencySubscriptionException e)
        {
            // A subscription failure is logged and yields null rather than a placeholder rate.
            StringOut.printException(e);
            return CalculatorValues.nullValue(fid);
        }
    }
}
