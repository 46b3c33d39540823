package com.rentazo.fa.data.algoGenetics;

/**
 * What a node needs from the engine that runs the sequence: market data subscriptions for its
 * symbols, and which events make it evaluate again.
 */
public enum AGNodeAction {
    SUBSCRIBE_TO_MARKET_DATA,
    EVALUATE_ON_MARKET_DATA_UPDATE,
    EVALUATE_ON_ORDER_UPDATE,
    EVALUATE_ON_TIME_EXPIRATION
}
