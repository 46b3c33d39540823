/*
 * Drives the classic account frame against a local OrderServer: it logs on through StandInSession,
 * sends orders through OEServerConnection and reads the frame's pending view and tree. Each test
 * installs a local-settings user, starts the server and builds the frame on the event thread. It
 * waits with waitFor, which checks a condition every 50 ms for up to 15 s. In finally the frame is
 * disposed, then the session is logged off, then the server is closed.
 */
package com.rentazo.fa.view.oe;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OrderEntryStrings;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.stubserver.oe.OrderServer;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The old Account window (-Dclassic=true) against the order stand-in: its Orders Pending lists a
 * buy stop placed before the window opened and one placed while it is open, and its summary
 * update runs through; a stop that stays keeps its symbol's quotes when another stop of the
 * symbol is cancelled; its account tree's Clear Account with no account selected does not fail.
 */
class OldAccountPendingOrdersTest
{
    /**
     * Returns the condition's final value, not a timeout flag, so a condition that turns true on
     * the last check still passes; 15 000 ms at 50 ms a sleep allows about 300 checks.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end)
        {
            Thread.sleep(50);
        }
        return done.getAsBoolean();
    }

    /** the old Account window, built on the event thread */
    private static OEAccountTabbedFrameZ newAccountWindow() throws Exception
    {
        OEAccountTabbedFrameZ[] frame = new OEAccountTabbedFrameZ[1];
        // The constructor declares checked exceptions, which a Runnable cannot throw, so they are
        // wrapped; invokeAndWait then rethrows the failure inside an InvocationTargetException.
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
        return frame[0];
    }

    @Test
    @Timeout(90)
    void ordersPendingListsTheWorkingStopsPlacedBeforeAndAfterItOpened() throws Exception
    {
        LocalSettingsUser.install();
        OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start();
        // A one-element array so the lambdas and the finally block can all reach the frame.
        OEAccountTabbedFrameZ[] frame = { newAccountWindow() };
        try
        {
            StandInSession.logOn(server, "alice", "alice1");
            // The frame reports isLoggedIn only once it has seen the session, so the test waits
            // for it rather than checking once.
            assertTrue(waitFor(frame[0]::isLoggedIn), "the old Account window did not log on");
            // a stop the window has not been told of: no account is chosen in it yet
            BlockingQueue<OEMessage> placed = new LinkedBlockingQueue<>();
            // Queues every received message whose ID is 16, keyed to this test instance; the
            // finally block removes the listener by the same owner.
            StandInSession.collect(this, placed, message -> message.getID() == 16);
            OEServerConnection.sendMessage(StandInSession.stopBuy("A1", 10001, "AAPL", 190, 200));
            // Waiting for the answer ensures this stop exists on the server before any account row
            // is chosen, so the pending view must pick it up afterwards.
            assertTrue(placed.poll(10, TimeUnit.SECONDS) != null, "the stop was not answered");
            SwingUtilities.invokeAndWait(() -> frame[0].selectRow(0));
            // findRow is read by field 17 and the order ID; a negative result means no row matched
            // yet.
            assertTrue(waitFor(() -> frame[0].pendingView.getTableModel().findRow(17, "A1") >= 0),
                    "the stop placed before the window opened is not in Orders Pending");

            OEServerConnection.sendMessage(StandInSession.stopBuy("I1", 10001, "INTC", 40, 300));
            assertTrue(waitFor(() -> frame[0].pendingView.getTableModel().findRow(17, "I1") >= 0),
                    "the stop placed while the window is open is not in Orders Pending");
            // Calls the summary update directly on the event thread; any throw is rethrown by
            // invokeAndWait and fails the test.
            SwingUtilities.invokeAndWait(frame[0].pendingView::_postSummaryData);
        }
        finally
        {
            if (frame[0] != null)
            {
                SwingUtilities.invokeAndWait(frame[0]::dispose);
            }
            // Removes the collector registered through StandInSession.collect, so later tests do
            // not feed this test's queue.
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
        OEAccountTabbedFrameZ[] frame = { newAccountWindow() };
        try
        {
            StandInSession.logOn(server, "alice", "alice1");
            assertTrue(waitFor(frame[0]::isLoggedIn), "the old Account window did not log on");
            SwingUtilities.invokeAndWait(() -> frame[0].selectRow(0));
            // Both stops are on KO, so row 0's symbol data read next is KO's whichever stop that
            // row holds.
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
            // 10001 is the same value the stops were placed with.
            cancelLast.addField(new OEFieldLong(60, 10001));
            OEServerConnection.sendMessage(cancelLast);
            assertTrue(waitFor(() -> frame[0].pendingView.getTableModel().findRow(17, "K2") < 0),
                    "the cancelled stop is still in Orders Pending");
            // A fixed 2 s wait after the row goes, because an unsubscribe that should not happen
            // cannot be waited for with waitFor.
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

    /**
     * Clear Account, chosen from the account tree's menu while no account is selected and
     * confirmed, clears nothing and does not fail.
     */
    @Test
    @Timeout(90)
    void clearAccountConfirmedWithNoAccountSelectedDoesNotFail() throws Exception
    {
        LocalSettingsUser.install();
        OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start();
        OEAccountTabbedFrameZ[] frame = { newAccountWindow() };
        try
        {
            // carol may clear accounts, so the tree's menu offers Clear Account
            StandInSession.logOn(server, "carol", "carol1");
            assertTrue(waitFor(frame[0]::isLoggedIn), "the old Account window did not log on");
            JMenuItem[] clear = new JMenuItem[1];
            SwingUtilities.invokeAndWait(() -> {
                OEJTree tree = frame[0].treeView.getTree();
                // made before the window shows, so that its first mouse events find MouseEvent loaded
                MouseEvent press = new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                        InputEvent.BUTTON3_DOWN_MASK, 1, 1, 1, true, MouseEvent.BUTTON3);
                // Shown before the right-click, since a popup menu opens only over an invoker that
                // is on screen.
                frame[0].setVisible(true);
                // Selection is cleared before the press and again after it, so that whatever the
                // press selects is gone before Clear Account runs.
                frame[0].treeView.selectNone();
                tree.dispatchEvent(press);
                // Element 0 of the selected path is the open popup; the item whose text is the
                // Clear label is kept. If no menu opened, the index fails and invokeAndWait
                // rethrows it.
                for (MenuElement item : MenuSelectionManager.defaultManager().getSelectedPath()[0].getSubElements())
                {
                    if (item instanceof JMenuItem && OrderEntryStrings.MENU_ITEM_CLEAR.equals(((JMenuItem) item).getText()))
                    {
                        clear[0] = (JMenuItem) item;
                    }
                }
                frame[0].treeView.selectNone();
            });
            Throwable[] thrown = new Throwable[1];
            boolean[] done = new boolean[1];
            // invokeLater rather than invokeAndWait, because the click opens a modal confirmation
            // that holds doClick until it is answered; the test thread stays free to find and
            // answer it. Any throwable is kept so it can be asserted on the test thread.
            SwingUtilities.invokeLater(() -> {
                try
                {
                    clear[0].doClick(0);
                }
                catch (Throwable t)
                {
                    thrown[0] = t;
                }
                done[0] = true;
            });
            // the confirmation, answered Yes
            JOptionPane[] confirm = new JOptionPane[1];
            // Looks through every showing JDialog for one whose first content component is a
            // JOptionPane, which is where a dialog built by JOptionPane holds its pane.
            assertTrue(waitFor(() -> {
                for (Window window : Window.getWindows())
                {
                    if (window instanceof JDialog && window.isShowing()
                            && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane)
                    {
                        confirm[0] = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                    }
                }
                return confirm[0] != null;
            }), "Clear Account asked nothing");
            // Setting the value closes the pane's dialog and becomes the answer its caller reads,
            // just as pressing Yes would.
            SwingUtilities.invokeAndWait(() -> confirm[0].setValue(JOptionPane.YES_OPTION));
            assertTrue(waitFor(() -> done[0]), "Clear Account did not return");
            assertNull(thrown[0], "Clear Account failed with no account selected");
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
