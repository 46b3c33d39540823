package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.oe.OEFieldMessage;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageDuplicateVerifier;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEMessageVerifier;
import com.rentazo.fa.data.oe.OEVerifierFactory;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.OEVerifierCreator;
import com.rentazo.fa.view.oe.validation.OEMessageVerificationObserver;

import org.junit.jupiter.api.Test;

/**
 * The checks an order ticket runs on a new order before sending it, through the verifier the
 * program installs at start up.
 */
class OrderVerifierTest
{
    static
    {
        LocalSettingsUser.install();
    }

    private static final SymbolData IBM = SymbolDataFactory.newInstance("IBM");

    private static String firstRejection(OEMessage order)
    {
        OEVerifierFactory.oeVerifierCreator = new OEVerifierCreator();
        OEMessageVerifier verifier = OEVerifierFactory.oeVerifierCreator.getNewOrderVerifier(order, IBM, null, "", "");
        OEMessageVerificationObserver observer = new OEMessageVerificationObserver();
        verifier.setObserver(observer);
        assertFalse(verifier.isValid());
        return (String) observer.getMessages().get(0).getMessage();
    }

    @Test
    void rejectedOrderTellsTheTicketWhy()
    {
        assertEquals("No account found.", firstRejection(OrderWireTest.order()));

        OEMessage noPrice = OrderWireTest.order();
        noPrice.deleteField(60);
        noPrice.deleteField(61);
        assertEquals("No price found for IBM", firstRejection(noPrice));
    }

    @Test
    void duplicateIsTheSameOrderAgain()
    {
        NewOrderVerifier verifier = new NewOrderVerifier(OrderWireTest.order(), IBM, null, "", "");
        OEMessage again = OrderWireTest.order();
        assertTrue(verifier.isMatch(OrderWireTest.order(), again));
        again.replaceField(new OEFieldPrice(61, 125.26));
        assertFalse(verifier.isMatch(OrderWireTest.order(), again));
    }

    /** Spreads match leg for leg, in any order. */
    @Test
    void duplicateSpreadHasTheSameLegs()
    {
        OEMessage last = spread("IBM1", "IBM2");
        assertTrue(OEMessageDuplicateVerifier.isOptionSpreadMatch(last, spread("IBM2", "IBM1")));
        assertFalse(OEMessageDuplicateVerifier.isOptionSpreadMatch(last, spread("IBM1", "IBM3")));
    }

    private static OEMessage spread(String... legSymbols)
    {
        OEMessage spread = OrderWireTest.order();
        for (String symbol : legSymbols)
        {
            OEMessage leg = OEMessageFactory.createOrderLeg(1, null);
            leg.setSymbol(symbol);
            spread.addField(new OEFieldMessage(leg.getBytes()));
        }
        return spread;
    }
}
