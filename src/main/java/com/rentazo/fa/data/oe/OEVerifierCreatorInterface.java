package com.rentazo.fa.data.oe;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

/**
 * Makes the verifier that checks a new order before it is sent; the program that shows the order
 * tickets provides it.
 */
public interface OEVerifierCreatorInterface
{
    OEMessageVerifier getNewOrderVerifier(OEMessage orderMessage, SymbolData symbolData, OrderEntryDefaults defaults,
            String limitPrice, String stopPrice);
}
