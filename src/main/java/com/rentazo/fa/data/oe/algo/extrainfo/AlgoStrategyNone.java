package com.rentazo.fa.data.oe.algo.extrainfo;

import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.oe.algo.AlgoStrategyEmpty;

/**
 * The "None" choice of a destination's strategy list: the order goes without a strategy.
 */
public class AlgoStrategyNone extends AlgoStrategyEmpty {
	public static final String NONE_NAME = OrderEntryStrings.NONE_STRING;

	public AlgoStrategyNone() {
		super(NONE_NAME);
	}

	@Override
	public boolean isNoneStrategy() {
		return true;
	}
}
