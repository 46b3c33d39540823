/*
 * Shows the country code of the order's symbol, or a null value when there is no code.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * Calculator to return the Country for a transport
 */
public class CountryCalculator
        extends AbstractCalculator {
    @Override
    public CalculatorValue calculateComponentValue(TMField fid, CalculatorProvider calculatorProvider) {
        SymbolData symbolData = calculatorProvider.getSymbolData();
        String countryID = symbolData.getCountryCode();
        // An empty string is treated the same as a missing code.
        if ((countryID != null) && (0 < countryID.length())) {
            return CalculatorValues.stringValue(fid, countryID);
        }
        return CalculatorValues.nullValue(fid);
    }
}
