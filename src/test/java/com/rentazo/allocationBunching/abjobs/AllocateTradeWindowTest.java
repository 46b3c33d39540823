/*
 * Drives the Allocation & Bunching window against the stub market data and order servers: log in,
 * send one buy, wait for the account and its fill, open the window on that account, select the
 * single trade, and ask for an allocation. The test then polls the window list on the event thread
 * until an allocate window shows, and checks that its allocated-trades view shows too. One-element
 * arrays carry the frames out of the event-thread lambdas, so the finally block can dispose
 * whatever was created before it logs off and stops the market data server.
 */
package com.rentazo.allocationBunching.abjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.allocationBunching.ABCMainFrame;
import com.rentazo.allocationBunching.AllocateTradeFrame;
import com.rentazo.allocationBunching.view.ABCView;
import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.stubserver.oe.OrderServer;

import java.awt.Window;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Allocate on a trade of the Allocation & Bunching window. A class of its own, as the window's other
 * tests are (see AllocationActionButtonTest), so it runs in a program of its own.
 */
class AllocateTradeWindowTest
{
    /**
     * A fresh directory for each run, handed to the market data server, so no settings carry over
     * from another run.
     */
    @TempDir
    Path settings;

    /** Allocate on alice's IBM buy opens the allocate window with the allocated trades shown below its accounts. */
    @Test
    @Timeout(30)
    void allocateShowsTheAllocatedTrades() throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")),
                new SymbolList(data.resolve("symbols.txt")), settings);
        // The value that start returns goes into UserData, so the market data server has to be
        // started before the user is built and logs in.
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        // One-element holders, because a lambda can only capture effectively final locals; the
        // finally block reads them to dispose only what exists.
        ABCMainFrame[] frame = new ABCMainFrame[1];
        AllocateTradeFrame[] allocate = new AllocateTradeFrame[1];
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            StandInSession.logOn(server, "alice", "alice1");
            List<OEMessage> fills = new CopyOnWriteArrayList<>();
            // The collector is registered before the buy is sent, so the fill can't arrive unseen.
            StandInSession.collect(this, fills, message -> message.getID() == 16 && message.findField(36) != null);
            TradesBunchedAndAllocatedTest.buy(100, 125.0);
            // Both conditions must hold: the account must be known before the window can query it,
            // and the trade only exists once a fill came. Only the 30-second timeout bounds this
            // loop.
            while (OEServerConnection.getAccountCollection().getAccount(10002) == null || fills.isEmpty())
            {
                Thread.sleep(50);
            }
            SwingUtilities.invokeAndWait(() -> frame[0] = new ABCMainFrame());
            ABCView window = frame[0].getMainView();
            // the view's allocation query ends with 259, whose redraw of the trades drops a selection
            // made before it; taken after the view's own listener, so the view has queued its handling
            List<OEMessage> allocationsDone = new CopyOnWriteArrayList<>();
            StandInSession.collect(this, allocationsDone, message -> message.getID() == 259);
            SwingUtilities.invokeAndWait(() -> window.getAccountModel().setQueryAccounts(window,
                    OEServerConnection.getAccountCollection().getAccount(10002)));
            // Exactly one row is expected, since only one buy was sent.
            TradesBunchedAndAllocatedTest.await(window.getTradeView()::getAllRows, rows -> rows.size() == 1);
            // Waiting for the 259 message as well keeps the redraw it causes from clearing the
            // selection made next.
            TradesBunchedAndAllocatedTest.await(() -> allocationsDone, done -> !done.isEmpty());
            SwingUtilities.invokeAndWait(() -> window.getTradeView().setSelectedRow(0));
            // invokeLater, so this thread does not wait for allocate to return and goes straight
            // on to polling.
            SwingUtilities.invokeLater(() -> window.allocate(false));
            boolean[] shown = new boolean[1];
            while (allocate[0] == null)
            {
                SwingUtilities.invokeAndWait(() -> {
                    for (Window each : Window.getWindows())
                    {
                        if (each instanceof AllocateTradeFrame && each.isShowing())
                        {
                            allocate[0] = (AllocateTradeFrame) each;
                            shown[0] = allocate[0].getSymbolAllocatedView().isShowing();
                        }
                    }
                });
                // The sleep lets the event thread run between polls.
                Thread.sleep(50);
            }
            assertTrue(shown[0]);
        }
        finally
        {
            OEServerConnection.sendLogoff();
            if (allocate[0] != null)
            {
                // The allocate window is disposed before the main frame that it was opened from.
                SwingUtilities.invokeAndWait(allocate[0]::dispose);
            }
            if (frame[0] != null)
            {
                SwingUtilities.invokeAndWait(frame[0]::dispose);
            }
            user.dispose();
            marketData.stop();
        }
    }
}
