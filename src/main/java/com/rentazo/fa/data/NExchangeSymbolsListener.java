package com.rentazo.fa.data;

import com.rentazo.common.data.TSymInfo;
import com.rentazo.connection.NRequestListener;

import java.util.ArrayList;

/**
 * Told the symbols of an exchange that were asked for.
 */
public interface NExchangeSymbolsListener extends NRequestListener
{
    void exchangeSymbolsResponse(ArrayList<TSymInfo> inSymbols);
}
