package com.rentazo.fa.data.syntheticSymbol.multileg.pairs;

import com.rentazo.fa.data.SymbolData;

/**
 * What a pairs price or size rule is evaluated against: the legs' market data, the pair's basket
 * and leg attributes (the rule's parameters) and the rules themselves.
 */
public interface PairsScriptDataProvider
{
    int getLegCount();

    /** @return the market data of the leg, or null while it has none */
    SymbolData getLegSymbolData(int legIndex);

    /** @return the basket attribute, or null */
    Object getAttribute(String name);

    /** @return the attribute of the leg, or null */
    Object getAttribute(int legIndex, String name);

    /** @return the rule pricing the pair for a setup (buying the pair), or null */
    String getSetupPriceRule();

    /** @return the rule pricing the pair for an unwind (selling the pair), or null */
    String getUnwindPriceRule();

    /** @return the rule of the pair's last price, or null */
    String getLastPriceRule();

    /** @return the rule of the pair's bid size, or null */
    String getBSizeRule();

    /** @return the rule of the pair's ask size, or null */
    String getASizeRule();

    /** @return the rule of the pair's last size, or null */
    String getLSizeRule();
}
