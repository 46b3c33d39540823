package com.rentazo.fa.data.tm.calculator.field.sad;

import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * This calculator returns the symbol attribute text of future option spreads and future multi-leg symbols for Name fields.
 * For all other types of securities or orders it delegates to the super class.
 */
public class UDSNameADCalculator
        extends AbstractSymbolADCalculator
{
    private final int sad;

    public UDSNameADCalculator(final int sad)
    {
        this.sad = sad;
    }

    /**
     * Null symbol data counts as not UDS.
     */
    private boolean isUDSSymbol(final SymbolData sd)
    {
        return sd != null && (sd.isFutureOptionSpread() || sd.isFutureMultiLeg());
    }

    /**
     * All components should be of the UDS type in order to apply the UDS calculation.
     * If one of the components is not of the UDS type, a null value is returned.
     */
    @Override
    public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider)
    {
        // Targets take precedence over orders, as elsewhere in these calculators.
        final Iterable<? extends CalculatorProvider> calculatorProviders = compositeProvider.hasTargets() ? compositeProvider.getTargets()
                                                                                                          : compositeProvider.getOrders();
        boolean allUDSSymbols = true;
        // Stops at the first non-UDS component. With no components, allUDSSymbols stays true and
        // the super class handles it.
        for (final CalculatorProvider calculatorProvider : calculatorProviders) {
            final SymbolData symbolData = calculatorProvider.getSymbolData();
            if (!isUDSSymbol(symbolData)) {
                allUDSSymbols = false;
                break;
            }
        }

        // A single non-UDS component makes the whole composite null.
        if (!allUDSSymbols) {
            return CalculatorValues.nullValue(fid);
        }

        return super.calculateCompositeValue(fid, compositeProvider);
    }

    @Override
    public CalculatorValue calculateComponentValue(final TMField fid, final CalculatorProvider calculatorProvider)
    {
        final SymbolData symbolData = calculatorProvider.getSymbolData();
        if (isUDSSymbol(symbolData)) {
            // The attribute is read directly from the symbol data. A missing attribute or a null
            // toString falls through to the super class.
            final SymbolAttributeData attr = symbolData.getAttribute(sad);
            if (attr != null) {
                final String str = attr.toString();
                if (str != null) {
                    return CalculatorValues.valueOf(fid, str);
                }
            }
        }
        return super.calculateComponentValue(fid, calculatorProvider);
    }

    @Override
    public int getSymbolAttributeID()
    {
        return sad;
    }
}
