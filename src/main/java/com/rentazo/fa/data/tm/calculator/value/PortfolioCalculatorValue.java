/*
 * Holds a portfolio id whose display text is the portfolio name; add returns the other value
 * unchanged, so this value is simply replaced.
 */
package com.rentazo.fa.data.tm.calculator.value;

import com.rentazo.fa.data.oe.OEFieldPortfolioId;
import com.rentazo.fa.data.tm.field.TMField;

public class PortfolioCalculatorValue extends CalculatorValue {
    public PortfolioCalculatorValue(TMField field, OEFieldPortfolioId value) {
        super(field, value);
    }

    @Override
    public CalculatorValue add(CalculatorValue value) {
        return value;
    }

    @Override
    public BasicValueType getBasicValueType() {
        return BasicValueType.PORTFOLIO;
    }

    @Override
    public String getDisplayString() {
        final Object value = getRawValue();
        // An empty string is shown when the raw value is not a portfolio id, such as null.
        if( value instanceof OEFieldPortfolioId) {
            final OEFieldPortfolioId portfolioId = (OEFieldPortfolioId) value;
            return portfolioId.getPortfolioName();
        } else
            return "";
    }
}
