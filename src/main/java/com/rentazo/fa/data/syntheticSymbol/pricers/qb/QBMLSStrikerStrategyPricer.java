package com.rentazo.fa.data.syntheticSymbol.pricers.qb;

/**
 * Striker strategies are priced the same way as legger strategies
 */
public class QBMLSStrikerStrategyPricer extends QBMLSLeggerStrategyPricer
{
}
