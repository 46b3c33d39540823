package com.rentazo.fa.data;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.fa.event.SymbologyInfo;

/**
 * Told when an option symbol asked for on its own (not through its option chain) has been
 * resolved by the server.
 */
public interface NOrphanOptionSymbolResolveListener
{
    void orphanOptionSymbolResolved(int inError, SymbologyInfo inSymbologyInfo, TSymInfo inTSymInfo);
}
