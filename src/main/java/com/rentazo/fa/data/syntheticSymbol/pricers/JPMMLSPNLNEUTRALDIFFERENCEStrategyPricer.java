package com.rentazo.fa.data.syntheticSymbol.pricers;

/**
 * The pricer of a JPM PnL neutral difference spread: an in-line spread whose legs carry their own
 * prices, as its ticket, JPMMLSPNLNEUTRALDIFFERENCEStrategyTicket, extends the in-line ticket; it
 * quotes no spread bid, ask or sizes.
 */
public class JPMMLSPNLNEUTRALDIFFERENCEStrategyPricer extends JPMMLSINLINEStrategyPricer {
}
