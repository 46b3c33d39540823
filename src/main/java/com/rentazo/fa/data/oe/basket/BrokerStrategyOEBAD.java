package com.rentazo.fa.data.oe.basket;

/**
 * Attribute holding the broker (algo) strategy name of the entry's destination. Strategy names
 * are matched as given, so the case is kept.
 */
public class BrokerStrategyOEBAD extends StringRetainCaseOEBAD {

    public BrokerStrategyOEBAD() {
        this(BasketConstants.BROKER_STRATEGY);
    }

    public BrokerStrategyOEBAD(OEBasketAttributeDataID iD) {
        super(iD);
    }
}
