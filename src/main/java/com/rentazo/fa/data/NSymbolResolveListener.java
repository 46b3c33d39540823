package com.rentazo.fa.data;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.NRequestListener;
import com.rentazo.fa.event.SymbologyInfo;

/**
 * Told when a symbol asked for has been resolved by the server: the error (0 when resolved) and
 * the symbol information found, null when none was.
 */
public interface NSymbolResolveListener extends NRequestListener
{
    void symbolResolved(int inError, SymbologyInfo inSymbologyInfo, TSymInfo inTSymInfo);
}
