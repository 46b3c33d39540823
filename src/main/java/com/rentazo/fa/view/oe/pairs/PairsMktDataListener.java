package com.rentazo.fa.view.oe.pairs;

import com.rentazo.fa.data.SymbolData;

/**
 * Receives market data updates for a single leg of a pair.
 */
public interface PairsMktDataListener
{
	/*
	@param pair the pairs leg whose market data changed
	@param symbolData the market data for the supplied pairs leg
	*/
	public void mktDataChanged(PairsLeg pair, SymbolData symbolData);
}
