/*
 * Reads an MLS leg value from a double attribute of the head's symbol data, at id 4040 plus the
 * zero-based leg index, for both the plain path and the strategy path.
 */
package com.rentazo.fa.data.tm.calculator.field.mls;

import com.rentazo.fa.data.DoubleAD;
import com.rentazo.fa.data.SymbolAttributeData;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OrderMessage;
import com.rentazo.fa.data.tm.calculator.provider.CalculatorProvider;

import java.util.Collection;
import java.util.Optional;

public class AmountAwayMLSCalculator extends AbstractMLSCalculator {

    @Override
    Optional<Number> getLegValue(SymbolData symbolData, int legIndex) {

        // Leg index 1 reads attribute 4041. A missing attribute or a non-double attribute gives
        // the empty result.
        SymbolAttributeData sad = symbolData.getAttribute(4040 + legIndex);
        if (sad instanceof DoubleAD) {
            double doubleValue = ((DoubleAD) sad).getDoubleValue();
            return Optional.of(doubleValue);
        }
        return NAN;
    }

    @Override
    Optional<Number> getLegValueStrategy(Collection<CalculatorProvider> siblingMessages, SymbolData headSymbolData, SymbolData symbolData, String strategy, OrderMessage message, int legIndex) {

        // Ignores the siblings, the strategy and the provider's own symbol data.
        return getLegValue(headSymbolData, legIndex);
    }
}
