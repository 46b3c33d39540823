package com.rentazo.fa.data;

import com.rentazo.fa.event.SymbologyInfo;

/**
 * Told when the refresh of a symbol asked for has come back from the server.
 */
public interface NSymbolRefreshListener
{
    void symbolRefreshed(int inError, SymbologyInfo inSymbologyInfo, SymbolData inSymbolData);
}
