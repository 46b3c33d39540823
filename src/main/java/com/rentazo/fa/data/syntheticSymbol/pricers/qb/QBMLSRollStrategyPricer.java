package com.rentazo.fa.data.syntheticSymbol.pricers.qb;

/**
 * Roll strategies are priced the same way as legger strategies
 */
public class QBMLSRollStrategyPricer extends QBMLSLeggerStrategyPricer
{
}
