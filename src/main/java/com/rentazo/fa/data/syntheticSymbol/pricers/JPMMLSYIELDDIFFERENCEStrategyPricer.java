package com.rentazo.fa.data.syntheticSymbol.pricers;

/**
 * Prices a JPM yield difference spread as a difference spread: the buys' term less the sells'
 * term. Its legs are quoted in yield, which {@link #isYieldPricer()} tells by this class.
 */
public class JPMMLSYIELDDIFFERENCEStrategyPricer extends JPMMLSDIFFERENCEStrategyPricer {
}
