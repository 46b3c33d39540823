/*
 * Checks how a new order is verified before it is sent, using the verifier that the static
 * `OEVerifierFactory` hands out, and how a repeated order or spread is recognised as a duplicate.
 * Orders come from `OrderWireTest.order()`, which builds a new message on every call. Each test
 * changes only its own copy. The password test logs on through `StandInSession` against a local
 * `OrderServer`. On the Swing thread, it then finds the `OEUserNamePassword` dialog that
 * `PopupOEMessageObserver` opens and answers it.
 */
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
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEVerifierFactory;
import com.rentazo.fa.data.symbol.SymbolDataFactory;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.view.oe.NewOrderVerifier;
import com.rentazo.fa.view.oe.OEUserNamePassword;
import com.rentazo.fa.view.oe.OEVerifierCreator;
import com.rentazo.fa.view.oe.validation.OEMessageVerificationObserver;
import com.rentazo.fa.view.oe.validation.PopupOEMessageObserver;
import com.rentazo.stubserver.oe.OrderServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Paths;

import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The checks an order ticket runs on a new order before sending it, through the verifier the
 * program installs at start up.
 */
class OrderVerifierTest
{
    /**
     * Static initialisers run in textual order, so the settings are installed before the `IBM`
     * field below calls `SymbolDataFactory`.
     */
    static
    {
        LocalSettingsUser.install();
    }

    private static final SymbolData IBM = SymbolDataFactory.newInstance("IBM");

    /**
     * Expects `order` to be rejected: `assertFalse` fails on a valid order, and `get(0)` throws if
     * the observer recorded no message. The null and empty arguments are passed unchanged to the
     * verifier.
     */
    private static String firstRejection(OEMessage order)
    {
        // This overwrites a static field shared with the rest of the program, so every call
        // installs a fresh creator whatever ran before.
        OEVerifierFactory.oeVerifierCreator = new OEVerifierCreator();
        OEMessageVerifier verifier = OEVerifierFactory.oeVerifierCreator.getNewOrderVerifier(order, IBM, null, "", "");
        OEMessageVerificationObserver observer = new OEMessageVerificationObserver();
        // The observer is attached before `isValid` is asked, so the rejections from that check
        // are recorded in it.
        verifier.setObserver(observer);
        assertFalse(verifier.isValid());
        return (String) observer.getMessages().get(0).getMessage();
    }

    @Test
    void rejectedOrderTellsTheTicketWhy()
    {
        // With fields 60 and 61 present, the base order fails first on its account. Removing both
        // makes the price the first failure.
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
        // Moving field 61 from 125.25 to 125.26 is enough to break the match, so one cent of price
        // counts in `isMatch`.
        again.replaceField(new OEFieldPrice(61, 125.26));
        assertFalse(verifier.isMatch(OrderWireTest.order(), again));
    }

    /** Spreads match leg for leg, in any order. */
    @Test
    void duplicateSpreadHasTheSameLegs()
    {
        OEMessage last = spread("IBM1", "IBM2");
        // The legs are swapped between the two spreads and still match. Replacing `IBM2` with
        // `IBM3` makes them differ.
        assertTrue(OEMessageDuplicateVerifier.isOptionSpreadMatch(last, spread("IBM2", "IBM1")));
        assertFalse(OEMessageDuplicateVerifier.isOptionSpreadMatch(last, spread("IBM1", "IBM3")));
    }

    /**
     * Every leg is created as leg 1, so the spreads built here differ only in their leg symbols.
     * Each leg is added to the order as a serialized nested message.
     */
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

    /**
     * Searches the component tree depth first and returns the first password field found, or null
     * when there is none.
     */
    private static JPasswordField passwordField(Container parent)
    {
        for (Component child : parent.getComponents())
        {
            JPasswordField found = child instanceof JPasswordField ? (JPasswordField) child
                    : child instanceof Container ? passwordField((Container) child) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Security: Require Password, as the ticket's popup observer asks it against the order
     * stand-in: the user's own password, typed in and confirmed, is accepted and resolves as OK.
     */
    @Test
    @Timeout(60)
    void theUsersPasswordIsAcceptedAndResolvesAsOk() throws Exception
    {
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            PopupOEMessageObserver observer = new PopupOEMessageObserver();
            // One-element arrays let the lambdas write results that this thread then reads.
            boolean[] accepted = new boolean[1];
            boolean[] done = new boolean[1];
            // Posted with `invokeLater` so this thread stays free to find and answer the dialog.
            // `done` is set only after `addVerifyUser` returns.
            SwingUtilities.invokeLater(() -> {
                accepted[0] = observer.addVerifyUser("User Authorization is Required.");
                done[0] = true;
            });
            OEUserNamePassword[] dialog = new OEUserNamePassword[1];
            // Polls every 50 ms for a showing authorisation dialog. The 60-second timeout bounds
            // the wait.
            while (dialog[0] == null)
            {
                SwingUtilities.invokeAndWait(() -> {
                    for (Window window : Window.getWindows())
                    {
                        if (window instanceof OEUserNamePassword && window.isShowing())
                        {
                            dialog[0] = (OEUserNamePassword) window;
                        }
                    }
                });
                Thread.sleep(50);
            }
            // The password is typed and OK is pressed on the Swing thread, as a user would do it.
            SwingUtilities.invokeAndWait(() -> {
                passwordField(dialog[0].getContentPane()).setText("alice1");
                dialog[0].jbOKActionPerformed();
            });
            while (!done[0])
            {
                Thread.sleep(50);
            }
            assertTrue(accepted[0], "the user's own password was refused");
            assertEquals(JOptionPane.OK_OPTION, observer.getResolvedResult());
        }
        finally
        {
            // The logoff runs even when an assertion fails, so the session does not carry over
            // into later tests.
            OEServerConnection.sendLogoff();
        }
    }
}
