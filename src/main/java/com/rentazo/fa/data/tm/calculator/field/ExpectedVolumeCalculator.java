/*
 * Reports a symbol's expected volume from symbol attribute 3901 and, for composites, adds it up
 * across components. A composite uses its targets, or its orders when it has no targets. Two or
 * more components are summed, a single component passes its own value through, and no components
 * give a null value.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.tm.calculator.Calculators;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

public class ExpectedVolumeCalculator extends AbstractCalculator
{

    public CalculatorValue calculateComponentValue(TMField field, CalculatorProvider calculatorProvider)
    {
        final SymbolAttributeData sadExpVol = Calculators.sadValue(3901, calculatorProvider.getSymbolData());
        // A missing attribute counts as 0, so it is reported as 0 rather than null. Only a stored
        // Long.MIN_VALUE makes the value null.
        final Long expVol = sadExpVol != null ? (Long) sadExpVol.getValue() : 0;
        if (Long.MIN_VALUE != expVol)
        {
            return CalculatorValues.longValue(field, expVol);
        }
        return CalculatorValues.nullValue(field);
    }

    public CalculatorValue calculateCompositeValue(TMField field, Composite compositeProvider)
    {
        //we don't want to show (nor add up) expected volume for PAIRS.
        if (compositeProvider.isHeadFor(Multileg.PAIRS)) return CalculatorValues.nullValue(field);

        CalculatorValue value = CalculatorValues.nullValue(field);

        // sum of the components' expected volumes
        long weightedVolume = 0;

        Iterable<? extends AbstractCalculatorProvider> calculatorProviders = compositeProvider.getTargets();
        if (Iterables.isEmpty(calculatorProviders))
        {
            calculatorProviders = compositeProvider.getOrders();
        }

		// Each component goes through calculateComponentValue, so a component whose attribute is
		// missing adds 0. For example, 1,000,000 and 250,000 sum to 1,250,000.
		if (Iterables.size(calculatorProviders) > 1)
		{
			for (AbstractCalculatorProvider calculatorProvider : calculatorProviders)
			{
				final CalculatorValue expVolumeValue = calculateComponentValue(field, calculatorProvider);
				if (expVolumeValue != null)
				{
					final long expVolume = expVolumeValue.getLong();
					weightedVolume += expVolume;
				}
	
			}
			value = CalculatorValues.longValue(field, weightedVolume);
		}
		else if (Iterables.size(calculatorProviders) == 1)
		{
			// A single component's value is returned as it is, including a null value for
			// Long.MIN_VALUE, rather than being rebuilt as a sum.
			AbstractCalculatorProvider calculatorProvider = calculatorProviders.iterator().next();
			if (calculatorProvider != null)
			{
				value = calculateComponentValue(field, calculatorProvider);
			}
		}
        return value;
    }

}
