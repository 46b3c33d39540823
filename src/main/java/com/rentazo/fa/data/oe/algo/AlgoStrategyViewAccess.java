package com.rentazo.fa.data.oe.algo;

import com.rentazo.fa.data.SymbolData;

/**
 * Lets the data layer have a strategy's parameters set to the defaults its view would show. The
 * view layer registers the implementation with AlgoStrategyUtil.
 */
public interface AlgoStrategyViewAccess {
    void initAlgoStrategyDefaults(AlgoStrategy algoStrategy, SymbolData sd);
}
