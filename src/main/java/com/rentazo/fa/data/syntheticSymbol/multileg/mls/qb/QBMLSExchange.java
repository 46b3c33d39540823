package com.rentazo.fa.data.syntheticSymbol.multileg.mls.qb;

import com.rentazo.fa.data.syntheticSymbol.multileg.mls.MLSExchange;

/**
 * The exchange of a leg in this destination's JSON form of a spread.
 */
public class QBMLSExchange extends MLSExchange
{
}
