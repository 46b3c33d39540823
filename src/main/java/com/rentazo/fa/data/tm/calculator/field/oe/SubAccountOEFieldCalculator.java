/*
 * Computes a composite OE field value for a sub-account row by choosing which child providers to
 * evaluate and how to combine them, while single-provider lookup is inherited from
 * DefaultOEFieldCalculator.
 */
package com.rentazo.fa.data.tm.calculator.field.oe;

import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

import java.util.Collection;

/**
 * Calculator for subaccount OE/TM fields.
 */
public class SubAccountOEFieldCalculator extends DefaultOEFieldCalculator {


    public SubAccountOEFieldCalculator(int oeFieldID) {
        super(oeFieldID);
    }

    /**
     * A single provider is calculated directly, several are rolled up.
     * <p/>
     * {@inheritDoc}
     */
    @Override
    public CalculatorValue calculateCompositeValue(TMField fid, Composite compositeProvider) {
        // An empty pairs-header field on a composite that heads a PAIRS multileg yields a null
        // value before any provider is looked at.
        if (fid.isEmptyPairsHeader() && compositeProvider.isHeadFor(Multileg.PAIRS)) {
            return CalculatorValues.nullValue(fid);
        }
        // Targets take priority, and orders are consulted only when the composite has no targets.
        final Collection<? extends AbstractCalculatorProvider> providers = compositeProvider.hasTargets() ? compositeProvider.getTargets() : compositeProvider.getOrders();
        // One provider is evaluated as a plain component, so its value passes through
        // unaggregated. Two or more are rolled up, and an empty collection gives null.
        if (providers.size() == 1) {
            return calculateComponentValue(fid, providers.iterator().next());
        } else if (providers.size() > 1) {
            return CalculatorValues.rollupValue(fid, providers);
        } else {
            return CalculatorValues.nullValue(fid);
        }
    }
}
