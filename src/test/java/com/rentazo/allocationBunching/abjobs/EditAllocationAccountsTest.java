/*
 * Checks the toolbar's Edit Allocation Accounts and Preferences actions against the current A&B
 * window, twice: once on a first window, and once on a second window opened after the first is
 * disposed. Each round disposes the old frame, opens a new one, and runs the edit action with a
 * menu item built on the new main view. It then polls until that view's edit-accounts window
 * shows, runs Preferences, waits for the preferences dialog, cancels it, and asserts that the
 * dialog is owned by the new frame. Both actions come from the same toolbar resource bundle.
 */
package com.rentazo.allocationBunching.abjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.rentazo.allocationBunching.ABCMainFrame;
import com.rentazo.allocationBunching.ABEditAllocationAccounts;
import com.rentazo.allocationBunching.view.AllocatePrefs;
import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.resources.IdeaLinkResourceLocationIdentifier;
import com.rentazo.fa.view.tb.NTBMenuItem;
import com.rentazo.resources.ResourceManager;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.stubserver.oe.OrderServer;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Edit Allocation Accounts on the Allocation & Bunching toolbar. A class of its own, as the window's
 * other tests are (see AllocationActionButtonTest), so it runs in a program of its own.
 */
class EditAllocationAccountsTest
{
    /**
     * A fresh directory for each run, handed to the market data server.
     */
    @TempDir
    Path settings;

    /**
     * Chosen from the toolbar of an A&B window opened after another was closed, Edit Allocation
     * Accounts opens its window for the new A&B window, as it did for the first; so does Preferences,
     * from the same toolbar bundle.
     */
    @Test
    @Timeout(60)
    void editAllocationAccountsOpensAgainAfterTheWindowIsOpenedAgain() throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")),
                new SymbolList(data.resolve("symbols.txt")), settings);
        // The value that start returns goes into UserData, so the server must be running before
        // the user is built.
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        // A one-element holder, so the event-thread lambdas can replace the frame and the finally
        // block can still dispose the last one.
        ABCMainFrame[] frame = new ABCMainFrame[1];
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            // The login must succeed before the order session is opened.
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            StandInSession.logOn(server, "alice", "alice1");
            // the toolbar's one action, as its menu item runs it
            Action edit = (Action) ResourceManager.getResourceHandler("com.rentazo.allocationBunching.resource.AllocationToolBarBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()).getObject("editAction");
            Action prefs = (Action) ResourceManager.getResourceHandler("com.rentazo.allocationBunching.resource.AllocationToolBarBundle",
                    IdeaLinkResourceLocationIdentifier.getResourceLocationIdentifier()).getObject("optionsAction");
            // Round 0 opens the first window; round 1 disposes it and opens a second, which is the
            // case under test.
            for (int open = 0; open < 2; open++)
            {
                SwingUtilities.invokeAndWait(() -> {
                    // In round 0 there is no earlier frame to dispose.
                    if (frame[0] != null)
                    {
                        frame[0].dispose();
                    }
                    frame[0] = new ABCMainFrame();
                    frame[0].setVisible(true);
                    // The menu item is built on this round's main view, so in the second round the
                    // action is handed the new window rather than the disposed one.
                    edit.actionPerformed(new ActionEvent(new NTBMenuItem(new JButton("Edit Allocation Accounts"), frame[0].getMainView()),
                            ActionEvent.ACTION_PERFORMED, "edit"));
                });
                boolean[] shown = new boolean[1];
                // Polls until the edit window shows; only the 60-second timeout bounds the wait.
                while (!shown[0])
                {
                    SwingUtilities.invokeAndWait(() -> {
                        // getEditAccounts can still return null before the action has opened its
                        // window, hence the null check.
                        ABEditAllocationAccounts accounts = frame[0].getMainView().getEditAccounts();
                        shown[0] = accounts != null && accounts.isShowing();
                    });
                    Thread.sleep(50);
                }
                // the modal preferences dialog, closed again once its owner is read
                SwingUtilities.invokeLater(() -> prefs.actionPerformed(new ActionEvent(new NTBMenuItem(new JButton("Preferences"),
                        frame[0].getMainView()), ActionEvent.ACTION_PERFORMED, "preferences")));
                Window[] dialog = new Window[1];
                while (dialog[0] == null)
                {
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window window : Window.getWindows())
                        {
                            // Window.getWindows can still list dialogs that were disposed in the
                            // earlier round, so only a showing one counts.
                            if (window instanceof AllocatePrefs && window.isShowing())
                            {
                                dialog[0] = window;
                            }
                        }
                    });
                    Thread.sleep(50);
                }
                // Cancel closes the modal dialog, which was opened by invokeLater so that this
                // thread stayed free; its owner is still readable after it closes.
                SwingUtilities.invokeAndWait(((AllocatePrefs) dialog[0])::cancelButtonActionPerformed);
                // The owner must be this round's frame, not the one disposed in the round before.
                assertSame(frame[0].getFrame(), dialog[0].getOwner());
            }
        }
        finally
        {
            OEServerConnection.sendLogoff();
            if (frame[0] != null)
            {
                // Only the last frame is left to dispose; the loop already disposed the earlier
                // one.
                SwingUtilities.invokeAndWait(frame[0]::dispose);
            }
            user.dispose();
            marketData.stop();
        }
    }
}
