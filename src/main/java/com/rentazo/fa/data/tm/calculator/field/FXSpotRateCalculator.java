/*
 * Shows the FX spot rate held in order field 1106 as a price value formatted against the order's
 * symbol data.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.oe.OEFieldDouble;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

public class FXSpotRateCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateComponentValue(final TMField tmField, final CalculatorProvider calculatorProvider) {
        final OEField field = calculatorProvider.getOEField(1106);
        // A missing field becomes NaN instead of null. A present field must be an OEFieldDouble or
        // the cast throws.
        final Double value = field != null ? ((OEFieldDouble) field).getDouble() : Double.NaN;
        return CalculatorValues.priceValue(tmField, value, calculatorProvider.getSymbolData());
    }

}
