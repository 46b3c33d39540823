package com.rentazo.fa.data;

/**
 * A change of a symbol caused by a trade or a new bid or ask; it carries the trade or quote.
 */
public class NSymbolTradeBidAskChangedEvent extends NSymbolChangedEvent
{
    private final TradeBidAskInfo tradeBidAskInfo;

    public NSymbolTradeBidAskChangedEvent(int inError, int inType, SymbolData inSymbolData, TradeBidAskInfo inTradeBidAskInfo)
    {
        super(inError, inType, inSymbolData);
        tradeBidAskInfo = inTradeBidAskInfo;
    }

    public TradeBidAskInfo getTradeBidAskInfo()
    {
        return tradeBidAskInfo;
    }
}
