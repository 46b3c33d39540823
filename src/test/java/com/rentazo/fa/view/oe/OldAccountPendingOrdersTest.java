package com.rentazo.fa.view.oe;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The old Account window (-Dclassic=true) against the order stand-in: its Orders Pending lists a
 * buy stop placed before the window opened and one placed while it is open, and its summary
 * update runs through; a stop that stays keeps its symbol's quotes when another stop of the
 * symbol is cancelled.
 */
class OldAccountPendingOrdersTest
{
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    @Test
    @Timeout(90)
    void ordersPendingListsTheWorkingStopsPlacedBeforeAndAfterItOpened() throws Exception
    {
        LocalSettingsUser.install();
        OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start();
        OEAccountTabbedFrameZ[] frame = new OEAccountTabbedFrameZ[1];
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                frame[0] = new OEAccountTabbedFrameZ();
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        try
        {
            StandInSession.logOn(server, "alice", "alice1");
            assertTrue(waitFor(frame[0]::isLoggedIn), "the old Account window did not log on");
            // a stop the window has not been told of: no account is chosen in it yet
            BlockingQueue<OEMessage> placed = new LinkedBlockingQueue<>();
            StandInSession.collect(this, placed, message -> message.getID() == 16);
            OEServerConnection.sendMessage(StandInSession.stopBuy("A1", 10001, "AAPL", 190, 200));
            assertTrue(placed.poll(10, TimeUnit.SECONDS) != null, "the stop was not answered");
            SwingUtilities.invokeAndWait(() -> frame[0].selectRow(0));
            assertTrue(waitFor(() -> frame[0].pendingView.getTableModel().findRow(17, "A1") >= 0),
                    "the stop placed before the window opened is not in Orders Pending");

            OEServerConnection.sendMessage(StandInSession.stopBuy("I1", 10001, "INTC", 40, 300));
            assertTrue(waitFor(() -> frame[0].pendingView.getTableModel().findRow(17, "I1") >= 0),
                    "the stop placed while the window is open is not in Orders Pending");
            SwingUtilities.invokeAndWait(frame[0].pendingView::_postSummaryData);
        }
        finally
        {
            if (frame[0] != null)
            {
                SwingUtilities.invokeAndWait(frame[0]::dispose);
            }
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
            OEServerConnection.sendLogoff();
            server.close();
        }
    }

    @Test
    @Timeout(90)
    void aStopThatStaysKeepsItsSymbolSubscribedWhenAnotherOfItsSymbolIsCancelled() throws Exception
    {
        LocalSettingsUser.install();
        OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start();
        OEAccountTabbedFrameZ[] frame = new OEAccountTabbedFrameZ[1];
        SwingUtilities.invokeAndWait(() -> {
            try
            {
                frame[0] = new OEAccountTabbedFrameZ();
            }
            catch (Exception e)
            {
                throw new IllegalStateException(e);
            }
        });
        try
        {
            StandInSession.logOn(server, "alice", "alice1");
            assertTrue(waitFor(frame[0]::isLoggedIn), "the old Account window did not log on");
            SwingUtilities.invokeAndWait(() -> frame[0].selectRow(0));
            OEServerConnection.sendMessage(StandInSession.stopBuy("K1", 10001, "KO", 65, 100));
            OEServerConnection.sendMessage(StandInSession.stopBuy("K2", 10001, "KO", 66, 100));
            assertTrue(waitFor(() -> frame[0].pendingView.getTableModel().findRow(17, "K2") >= 0),
                    "the stops are not in Orders Pending");
            SymbolData ko = frame[0].pendingView.getTableModel().getRows().get(0).getSymbolData();
            assertTrue(waitFor(() -> UserData.getMasterUser().getPortfolio().getSubscribedSymbolDatas().contains(ko)),
                    "Orders Pending did not subscribe KO");

            // Cxl Last (action 19) cancels K2
            OEMessage cancelLast = OEMessageFactory.createOEMessage(23);
            cancelLast.addField(new OEFieldLong(25, 19));
            cancelLast.addField(new OEFieldLong(60, 10001));
            OEServerConnection.sendMessage(cancelLast);
            assertTrue(waitFor(() -> frame[0].pendingView.getTableModel().findRow(17, "K2") < 0),
                    "the cancelled stop is still in Orders Pending");
            Thread.sleep(2000);
            assertTrue(UserData.getMasterUser().getPortfolio().getSubscribedSymbolDatas().contains(ko),
                    "KO was unsubscribed though K1 still works");
        }
        finally
        {
            if (frame[0] != null)
            {
                SwingUtilities.invokeAndWait(frame[0]::dispose);
            }
            OEServerConnection.sendLogoff();
            server.close();
        }
    }
}
