/*
 * Checks that both launch routes, a local URL string and a direct message carrying a ticket
 * payload, open an order-entry ticket that shows size 300, limit price 61.5 and destination DEMO.
 * Each test passes its launch as a Launch lambda to opensTicket. opensTicket starts a stub market
 * data server and order server, logs a user on to both and waits for accounts. It then runs the
 * launch and polls the open frames through ticket() until the fields match or 150 tries pass. Its
 * finally block logs off and stops the market data server however the check ends.
 */
package com.rentazo.fa.view.launchwindow;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.view.MainFrame;
import com.rentazo.fa.view.WindowManager;
import com.rentazo.fa.view.oe.OEParentFrame;
import com.rentazo.fa.view.oe.OEView;
import com.rentazo.morganmarkets.json.DirectMessage;
import com.rentazo.morganmarkets.json.DirectPayload;
import com.rentazo.morganmarkets.json.DirectPayloadTicket;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A local URL or a direct message naming the order ticket opens it for the symbol with its size,
 * limit price and destination.
 */
class UrlTicketTest
{
    /**
     * JUnit gives each test run a fresh temporary directory, which is passed to MarketDataServer
     * as its third argument.
     */
    @TempDir
    Path settings;

    /**
     * Returns the current view of the first OEParentFrame's master view among the WindowManager's
     * current frames, or null while none is open; the caller runs it on the event thread.
     */
    private static OEView ticket()
    {
        for (MainFrame frame : WindowManager.getInstance().getCurrentFrames())
        {
            if (frame instanceof OEParentFrame)
            {
                return ((OEParentFrame) frame).getMasterView().getCurrentView();
            }
        }
        return null;
    }

    @Test
    @Timeout(60)
    void theTicketTakesTheUrlsSizePriceAndDestination() throws Exception
    {
        // The URL is parsed and launched on the event thread; the polling in opensTicket covers
        // any delay before the ticket shows.
        opensTicket(() -> SwingUtilities.invokeAndWait(() -> new LaunchWindowFromURL("w=oe&s=KO@NYSE&sz=300&pr=61.50&dt=DEMO").launchWindowLater()));
    }

    @Test
    @Timeout(60)
    void theTicketTakesTheMessagesSizePriceAndDestination() throws Exception
    {
        // Builds the same order as the URL test: stock KO on NYSE with size, price and destination
        // given as strings, wrapped as ticket, then payload, then message.
        DirectPayloadTicket ticket = new DirectPayloadTicket("stock", "KO", "NYSE");
        ticket.setSize("300");
        ticket.setPrice("61.50");
        ticket.setDestination("DEMO");
        DirectPayload payload = new DirectPayload();
        payload.setTicket(ticket);
        DirectMessage message = new DirectMessage();
        message.setPayload(payload);
        opensTicket(() -> new LaunchWindowFromDirectMessage(message).launchWindows());
    }

    /**
     * A task that may throw checked exceptions, so the InterruptedException and
     * InvocationTargetException of invokeAndWait can pass out of the lambdas.
     */
    interface Launch
    {
        void run() throws Exception;
    }

    private void opensTicket(Launch launch) throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        try (OrderServer orders = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            UserData.setMasterUser(user);
            StandInSession.logOn(orders, "alice", "alice1");
            // Sleeps in 50 ms steps until the order connection holds at least one account that is
            // not read-only; only the test's 60 s timeout bounds this loop.
            while (OEServerConnection.getAccountCollection() == null || OEServerConnection.getAccountCollection().getAccountListMinusReadOnly().isEmpty())
            {
                Thread.sleep(50);
            }

            launch.run();
            String[] shown = new String[1];
            // Tries up to 150 times at 100 ms, about 15 s, and reads the fields on the event
            // thread; the one-element array carries the text out of the lambda. The expected text
            // has 61.5 because the price value prints without the trailing zero of the URL's
            // 61.50.
            for (int tries = 0; tries < 150 && !"300 61.5 DEMO".equals(shown[0]); tries++)
            {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    OEView view = ticket();
                    shown[0] = view == null ? null : view.getSizeField().getLong() + " " + view.getLimitPriceField().getPrice()
                            + " " + view.getDestinationCB().getSelectedItem();
                });
            }
            assertEquals("300 61.5 DEMO", shown[0]);
        }
        finally
        {
            // Runs even when an assertion fails, so no session or market data server outlives the
            // test; the order server has already been closed by the try-with-resources.
            OEServerConnection.sendLogoff();
            user.dispose();
            marketData.stop();
        }
    }
}
