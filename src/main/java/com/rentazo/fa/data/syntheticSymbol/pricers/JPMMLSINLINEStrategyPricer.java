package com.rentazo.fa.data.syntheticSymbol.pricers;

/**
 * The pricer of a JPM in-line spread. Its legs are traded at their own quantities and prices, so,
 * as its ticket, JPMMLSINLINEStrategyTicket, shows no spread price, it quotes no bid, ask or sizes.
 */
public class JPMMLSINLINEStrategyPricer extends JPMMLSBaseStrategyPricer {
}
