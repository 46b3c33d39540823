package com.rentazo.fa.data;


/**
 * Takes the symbol the user picked among the exchanges a symbol trades on, with what the request passed through.
 * Returns whether the item took the symbol.
 */
public interface SymbolExchangeReplyListener
{
    boolean updateItem(String inSubscribedSymbol, Object inPassThruParams);
}
