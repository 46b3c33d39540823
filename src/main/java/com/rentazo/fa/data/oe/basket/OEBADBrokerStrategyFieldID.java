package com.rentazo.fa.data.oe.basket;

/**
 * The column ID of one broker strategy parameter read from an order file ("CUSTOM." columns). It
 * matches the broker strategy field column, and carries the parameter's name.
 */
public class OEBADBrokerStrategyFieldID extends OEBasketAttributeDataID {
    protected final String paramName;

    public OEBADBrokerStrategyFieldID(String paramName) {
        super(BasketConstants.BROKER_STRATEGY_FIELD.getAttributeDomain(), BasketConstants.BROKER_STRATEGY_FIELD.getTypeID());
        this.paramName = paramName;
    }

    public String getParamName() {
        return paramName;
    }
}
