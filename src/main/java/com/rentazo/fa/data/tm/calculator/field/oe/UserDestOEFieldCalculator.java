/*
 * Produces a destination display value from OE fields 1736 and 888, the IDs handed to the
 * superclass constructor. For field 1736 it can append the value of field 1735 in parentheses, and
 * any other configured field that is present is shown as a plain OE field value.
 */
package com.rentazo.fa.data.tm.calculator.field.oe;

import com.rentazo.fa.data.oe.OEField;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValue;
import com.rentazo.fa.data.tm.calculator.value.CalculatorValues;
import com.rentazo.fa.data.tm.field.TMField;

/**
 * Extension of {@link DefaultOEFieldCalculator} to include the wheel info to the destination.
 */
public class UserDestOEFieldCalculator extends DefaultOEFieldCalculator {

    public UserDestOEFieldCalculator() {
        super(1736, 888);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CalculatorValue calculateComponentValue(TMField tmField, CalculatorProvider calculatorProvider) {
        // IDs are tried in the order getOEFieldIDs returns them, and the first one that produces a
        // value wins; an absent field is skipped.
        for (Integer oeFieldID : getOEFieldIDs()) {
            OEField oeField = calculatorProvider.getOEField(oeFieldID);
            if (oeField != null) {
                if (oeFieldID == 1736) {
                    String userDest = oeField.getDisplayString();
                    String wheelDest = null;
                    String dest = null;
                    OEField wheelDestField = calculatorProvider.getOEField(1735);
                    if (wheelDestField != null) {
                        wheelDest = wheelDestField.getDisplayString();
                    }
                    OEField destField = calculatorProvider.getOEField(42);
                    if (destField != null) {
                        dest = destField.getDisplayString();
                    }
                    // The combined form needs both strings to be non-empty and field 1735 to
                    // differ from field 42, ignoring case; a missing field 42 never matches. For
                    // example, 1736 "A", 1735 "B" and 42 "C" give "A (B)". Otherwise the loop
                    // moves on to the next ID instead of returning field 1736 alone.
                    if ((userDest != null) && !userDest.isEmpty() && (wheelDest != null) && !wheelDest.isEmpty() && !wheelDest.equalsIgnoreCase(dest)) {
                        String destString = userDest + " (" + wheelDest + ")";
                        return CalculatorValues.stringValue(tmField, destString);
                    }
                } else {
                    return CalculatorValues.oeFieldValue(tmField, oeField, calculatorProvider.getSymbolData());
                }
            }
        }
        return CalculatorValues.nullValue(tmField);
    }
}
