/*
 * Produces a sub-account display name for order rows and composites. A component reads the name
 * from the order message via OESubAccountsData. A composite prefers its targets, then its orders,
 * and falls back to a null value.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.google.common.collect.Iterables;
import com.rentazo.fa.data.oe.OESubAccountsData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;
import com.rentazo.util.StringOut;

/**
 * Calculates the sub-account display name.
 */
public class SubAccountDisplayCalculator implements Calculator
{
    @Override
	public CalculatorValue calculateComponentValue(final TMField fieldId, final CalculatorProvider calculatorProvider)
    {
        final OrderMessage message = calculatorProvider.getOrderMessage();

        // Any exception from the lookup is printed and turned into a null value instead of
        // propagating to the caller.
        try
        {
            final String displayName = OESubAccountsData.getSubAccountDisplayName(message);
            return CalculatorValues.valueOf(fieldId, displayName);
        }
        catch (final Exception e)
        {
            StringOut.printException(e);
        }

        return CalculatorValues.nullValue(fieldId);
    }

    @Override
	public CalculatorValue calculateCompositeValue(final TMField fid, final Composite compositeProvider)
    {
        // A pairs head gets a null value only when the field itself is flagged as an empty pairs
        // header; otherwise it is handled like any other composite.
        if (fid.isEmptyPairsHeader() && compositeProvider.isHeadFor(Multileg.PAIRS))
        {
            return CalculatorValues.nullValue(fid);
        }
		final Iterable<? extends AbstractCalculatorProvider> targetEntries = compositeProvider.getTargets();

        // Targets take precedence: if any exist they are rolled up and the orders are never
        // consulted, even when the composite has orders too.
        if (Iterables.size(targetEntries) > 0)
        {
            return CalculatorValues.rollupValue(fid, targetEntries);
        }

		final Iterable<? extends AbstractCalculatorProvider> orderEntries = compositeProvider.getOrders();

		// A single order is computed directly as a component rather than rolled up; zero orders
		// and zero targets give a null value.
		if (Iterables.size(orderEntries) == 1) // just one leg
        {
            return calculateComponentValue(fid, orderEntries.iterator().next());
        }
        else if (Iterables.size(orderEntries) > 1)
        {
            return CalculatorValues.rollupValue(fid, orderEntries);
        }
        else
        {
            return CalculatorValues.nullValue(fid);
        }
    }
}
