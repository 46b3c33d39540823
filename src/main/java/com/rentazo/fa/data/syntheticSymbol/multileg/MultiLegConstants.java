package com.rentazo.fa.data.syntheticSymbol.multileg;

/**
 * Names shared by every multi-leg entity: the leg attribute keys a leg's side, ratio and symbols
 * are kept under, the side values, and the market data fields the entity calculates.
 */
public interface MultiLegConstants
{
    String ML_ATTR_SIDE = "Side";
    String ML_ATTR_RATIO = "Ratio";
    String ML_ATTR_SYMBOL = "SYMBOL";
    String ML_ATTR_SYMBOL_DISPLAY = "SymbolDisplay";
    String ML_ATTR_SYMBOL_SUBSCRIBE = "SymbolSubscribe";

    String ML_SIDE_BUY = "BUY";
    String ML_SIDE_SELL = "SELL";

    /** Field IDs of the entity's calculated bid, ask, bid size and ask size. */
    int ML_FIELD_BID = 35;
    int ML_FIELD_ASK = 34;
    int ML_FIELD_BID_SIZE = 112;
    int ML_FIELD_ASK_SIZE = 103;
}
