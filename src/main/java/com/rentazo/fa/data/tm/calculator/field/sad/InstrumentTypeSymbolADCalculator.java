/*
 * Shows an instrument type. A composite heading an FX swap or a pairs multileg gets a fixed label,
 * and other composites go to the superclass. For a single component, the attribute's own string
 * form is used when present. Otherwise the path falls back to AbstractSymbolADCalculator, which
 * means the option description for field 45192, the attribute value, or the null value.
 */
package com.rentazo.fa.data.tm.calculator.field.sad;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.calculator.value.StringCalculatorValue;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

public class InstrumentTypeSymbolADCalculator extends AbstractSymbolADCalculator {

    /**
     * The attribute id read directly in calculateComponentValue and reported by
     * getSymbolAttributeID.
     */
    private final int sad;

    public InstrumentTypeSymbolADCalculator(final int sad) {
        this.sad = sad;
    }

    @Override
    public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider) {
        // FX_SWAP is tested before PAIRS, so a composite heading both gets the FX swap label.
        if (compositeProvider.isHeadFor(Multileg.FX_SWAP)) {
            return CalculatorValues.stringValue(fid, StringCalculatorValue.FX_SWAP);
        } else if (compositeProvider.isHeadFor(Multileg.PAIRS)) {
            return CalculatorValues.stringValue(fid, StringCalculatorValue.EQ_PAIR);
        } else {
            return super.calculateCompositeValue(fid, compositeProvider);
        }
    }

    @Override
    public CalculatorValue calculateComponentValue(final TMField fid,
                                                   final CalculatorProvider calculatorProvider) {
        final SymbolData symbolData = calculatorProvider.getSymbolData();
        // Reads the attribute by id straight from the symbol, not through Calculators.sadValue.
        final SymbolAttributeData attr = symbolData.getAttribute(sad);
        if (attr != null) {
            final String str = attr.toString();
            if (str != null) {
                return CalculatorValues.valueOf(fid, str);
            }
        }
        return super.calculateComponentValue(fid, calculatorProvider);
    }

    @Override
    public int getSymbolAttributeID() {
        return sad;
    }

}
