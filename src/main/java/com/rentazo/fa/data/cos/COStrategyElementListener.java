package com.rentazo.fa.data.cos;

/**
 * Told when a strategy changes; the element given is the top-level strategy.
 */
public interface COStrategyElementListener {

	void strategyElementChanged(COStrategyElement strategyElement);
}
