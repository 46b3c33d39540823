/*
 * Turns the settlement date stored in order field 1105 as a yyyyMMdd string into a short,
 * locale-formatted date string. Single providers format their own message. Composites pick one
 * entry, preferring orders over targets, and multileg heads or composites with no entries give an
 * empty value. Unreadable input produces a string value holding null instead of an exception.
 */
package com.rentazo.fa.data.tm.calculator.field;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.tm.calculator.field.oe.DefaultOEFieldCalculator;
import com.rentazo.fa.data.tm.calculator.provider.AbstractCalculatorProvider;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.composite.Composite;
import com.rentazo.fa.data.tm.field.TMField;
import com.rentazo.fa.data.tm.multileg.Multileg;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.Optional;

public class SettlementDateCalculator extends DefaultOEFieldCalculator {

    public SettlementDateCalculator() {
        super();
    }

    /**
     * The parse pattern matches the message format, while displayFormat uses the default locale's
     * SHORT date style; both are static and shared by every call.
     */
    private static final SimpleDateFormat msgFormat = new SimpleDateFormat("yyyyMMdd");
    private static final DateFormat displayFormat = DateFormat.getDateInstance(DateFormat.SHORT);

    @Override
    public CalculatorValue calculateComponentValue(TMField field, CalculatorProvider calculatorProvider) {
        return getDisplayString(field, calculatorProvider);
    }

    @Override
    public CalculatorValue calculateCompositeValue(TMField field, Composite compositeProvider) {

        // if it is a multileg head, return empty
        if (compositeProvider.isHeadFor(Multileg.PAIRS)) {
            return CalculatorValues.nullValue(field);
        }

        // use orders if present, otherwise targets
        Collection<? extends AbstractCalculatorProvider> calculatorProviders =
                compositeProvider.hasOrders() ? compositeProvider.getOrders() : compositeProvider.getTargets();

        return !calculatorProviders.isEmpty() ? getDisplayString(field, calculatorProviders) : CalculatorValues.nullValue(field);
    }

    private CalculatorValue getDisplayString(TMField field, Collection<? extends AbstractCalculatorProvider> providers) {

        // Orders entries by ascending field 1105 using OEField.compareTo. If either entry lacks
        // the field they compare equal, and because the stream is ordered such ties keep their
        // original order.
        Comparator<AbstractCalculatorProvider> newestDate = (c1, c2) -> {
            OEField c1Date = c1.getOEField(1105);
            OEField c2Date = c2.getOEField(1105);
            if (c1Date != null && c2Date != null) {
                return c1Date.compareTo(c2Date);
            }
            return 0;
        };

        // Sorting and then taking the first yields the entry that compares lowest. The Optional is
        // present for any non-empty collection, so the empty fallback below applies only to an
        // empty one.
        Optional<? extends AbstractCalculatorProvider> provider = providers.stream().sorted(newestDate).findFirst();
        if (provider.isPresent()) {
            return getDisplayString(field, provider.get());
        }

        return CalculatorValues.nullValue(field);
    }

    private CalculatorValue getDisplayString(TMField field, CalculatorProvider provider) {
        return getDisplayString(field, provider.getOrderMessage().getStringValue(1105));
    }

    public CalculatorValue getDisplayString(TMField field, String messageValue) {
        String returnValue = null;
        try {
            // With a ParsePosition, parse returns null instead of throwing on text it cannot read.
            // format(null) then throws, so unreadable or null input ends in the catch and
            // returnValue stays null.
            Date d = msgFormat.parse(messageValue, new ParsePosition(0));
            returnValue = displayFormat.format(d);
        }
        catch (Exception e) {
        }
        return CalculatorValues.stringValue(field, returnValue);
    }
}
