/*
 * Factory that gives the order-entry code a NewOrderVerifier for a new order, passing the message,
 * symbol data, defaults and the limit and stop price text straight through.
 */
package com.rentazo.fa.view.oe;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.OEVerifierCreatorInterface;
import com.rentazo.fa.data.oe.settings.OrderEntryDefaults;

public class OEVerifierCreator implements OEVerifierCreatorInterface {
    public OEMessageVerifier getNewOrderVerifier(OEMessage orderMessage, SymbolData symbolData,
            OrderEntryDefaults defaults, String limitPrice, String stopPrice) {
        return new NewOrderVerifier(orderMessage, symbolData, defaults, limitPrice, stopPrice);
    }
}
