package com.rentazo.fa.data.future.spreads;

import com.rentazo.connection.NRequestListener;
import com.rentazo.util.ExchangeCode;

import java.util.List;

/**
 * Told of the exchanges that list futures, or of the error of the request.
 */
public interface FuturesExchangeRequestListener extends NRequestListener {

    void exchangesReceived(List<ExchangeCode> exchanges);

    void errorReceived(int errorCode);
}
