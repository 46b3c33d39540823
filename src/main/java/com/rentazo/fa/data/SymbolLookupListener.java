package com.rentazo.fa.data;

import com.rentazo.connection.NRequestListener;

/**
 * Told the reply to a symbol lookup: the server's error code and the packet of results.
 */
public interface SymbolLookupListener extends NRequestListener
{
    void lookupResultsReceived(int inError, byte[] inTickPacket);
}
