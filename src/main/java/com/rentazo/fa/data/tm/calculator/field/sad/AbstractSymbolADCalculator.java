/*
 * Builds a field's value for one component from a symbol attribute. Each subclass names the
 * attribute through getSymbolAttributeID, and the subclasses here call this method as their
 * fallback or starting value.
 */
package com.rentazo.fa.data.tm.calculator.field.sad;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.field.AbstractCalculator;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

public abstract class AbstractSymbolADCalculator extends AbstractCalculator {

    @Override
    public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider) {
        final SymbolData symbolData = calculatorProvider.getSymbolData();

        // options get a generated security description
        if (fid.getID() == 45192 && symbolData.isOption()) {
            return CalculatorValues.stringValue(fid, OptionDataSecurityDescriptions.calculateSecurityDescription(symbolData));
        }


        // Reached for every field except 45192 on an option symbol. A missing attribute gives the
        // field's null value, so callers never receive null.
        final SymbolAttributeData sad = Calculators.sadValue(getSymbolAttributeID(), symbolData);
        if (sad != null) {
            return CalculatorValues.sadValue(fid, sad);

        }

        return CalculatorValues.nullValue(fid);
    }

    /**
     * The subclasses here return the id passed to their constructor.
     */
    public abstract int getSymbolAttributeID();

}
