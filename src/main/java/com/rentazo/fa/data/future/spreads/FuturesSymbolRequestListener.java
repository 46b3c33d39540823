package com.rentazo.fa.data.future.spreads;

import com.rentazo.connection.NRequestListener;

import java.util.List;

/**
 * Told of the contracts (legs) and spreads of a futures root on an exchange, or of the error of
 * the request.
 */
public interface FuturesSymbolRequestListener extends NRequestListener {

    void dataReceived(String root, int exchange, List<FutureLeg> legs, List<String> spreads);

    void errorReceived(int errorCode);
}
