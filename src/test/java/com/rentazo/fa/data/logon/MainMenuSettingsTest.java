/*
 * Runs one market-data stub server for all tests, with a temporary folder where it writes each
 * saved setting as a file under demo, the user, a collection number and the setting's name;
 * layouts go in collection 1 and preference pages in 0. Each logon waits for the setting lists.
 * Tests that save wait for the files to appear or vanish before logging off, then log on again to
 * check what came back. Other tests drive a password change through server messages, view another
 * account's settings, or build preference panels on the Swing event thread without the server.
 */
package com.rentazo.fa.data.logon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.connection.ServerConstants;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.settings.OrderDefaultSet;
import com.rentazo.fa.data.preferences.FieldColoringDefaults;
import com.rentazo.fa.data.properties.KeySequence;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.view.preferences.MDPrefsPanelFieldColoring;
import com.rentazo.fa.view.preferences.PreferencePanel;
import com.rentazo.microservice.db.UserObject;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * What the main window's menu keeps on the market-data stand-in: layouts (Save As, the hot keys
 * and Delete of Manage Layouts), preference pages, and the password.
 */
class MainMenuSettingsTest
{
    /**
     * The stub keeps settings here, so tests can watch for a saved setting such as
     * demo/alice/1/Evening.
     */
    @TempDir
    static Path settings;
    static MarketDataServer server;
    static int port;

    /**
     * One server serves every test in the class, so settings saved by one test are still there for
     * the later ones.
     */
    @BeforeAll
    static void startServer() throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        server = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")),
            settings);
        port = server.start(0);
    }

    @AfterAll
    static void stopServer() throws Exception
    {
        server.stop();
    }

    /**
     * Waits for the setting lists after logon, so getLayouts and getSettingsCollection hold the
     * stored settings when this returns.
     */
    private static UserData logOn(String name, String password) throws Exception
    {
        UserData user = new UserData(new CryptStore(name), new CryptStore(password), "demo", "localhost", port);
        assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
        user.readSettingList();
        user.waitForSettingsLists();
        return user;
    }

    private static void waitFor(Path file, boolean present) throws InterruptedException
    {
        while (Files.exists(file) != present)
        {
            Thread.sleep(50);
        }
    }

    /**
     * Two layouts saved, one given F5, the other deleted: the next logon lists only the first,
     * with its key.
     */
    @Test
    @Timeout(30)
    void layoutsSavedWithKeysAndDeleted() throws Exception
    {
        UserData user = logOn("alice", "alice1");
        try
        {
            LayoutSettingsData daytime = new LayoutSettingsData("Daytime", true);
            daytime.put("window0", "QuickQuote");
            daytime.setKeySequence(new KeySequence(KeyEvent.VK_F5));
            user.saveSetting(daytime);
            LayoutSettingsData evening = new LayoutSettingsData("Evening", true);
            evening.put("window0", "QuoteWatch");
            user.saveSetting(evening);
            // Waits for Evening to be stored before deleting it, and for its file to go before
            // logging off, so the next logon reads the final state.
            waitFor(settings.resolve("demo/alice/1/Evening"), true);
            user.deleteSetting(evening);
            waitFor(settings.resolve("demo/alice/1/Evening"), false);
        }
        finally
        {
            user.dispose();
        }
        UserData next = logOn("alice", "alice1");
        try
        {
            // The names must be exactly [Daytime], which shows that Evening's deletion reached the
            // server.
            assertEquals("[Daytime]", next.getLayouts().stream().map(SettingsData::getName).collect(Collectors.toList()).toString());
            LayoutSettingsData daytime = next.getLayouts().get(0);
            assertEquals("QuickQuote", daytime.get("window0"));
            assertEquals(KeyEvent.VK_F5, daytime.getKeySequence().getKeyCode());
        }
        finally
        {
            next.dispose();
        }
    }

    /**
     * Pages of Preferences as their panels write them (Market Data General, Scheduler) come back
     * at the next logon; an order default left with nothing chosen is dropped, not refused.
     */
    @Test
    @Timeout(30)
    void preferencesComeBackAtTheNextLogon() throws Exception
    {
        UserData user = logOn("carol", "carol1");
        try
        {
            // Collection 0, whose files sit under demo/carol/0.
            SettingsData marketData = SettingsData.createSettings(0, "MarketDataPreferences", true);
            marketData.putBoolean("SingleClickCyclingEnabled", true);
            marketData.putInt("PricingFormat", 2);
            user.saveSetting(marketData);
            SettingsData awayTimer = SettingsData.createSettings(0, "AutoAwayTimerSettings", true);
            awayTimer.put("time.out.minutes", "45");
            user.saveSetting(awayTimer);
            // Only the later of the two saves is waited for.
            waitFor(settings.resolve("demo/carol/0/AutoAwayTimerSettings"), true);
        }
        finally
        {
            user.dispose();
        }
        UserData next = logOn("carol", "carol1");
        try
        {
            SettingsData marketData = next.getSettingsCollection(0).get("MarketDataPreferences");
            assertTrue(marketData.getBoolean("SingleClickCyclingEnabled", false));
            // The defaults passed here (false, 1) differ from the stored values (true, 2), so the
            // checks fail if the settings were not read back.
            assertEquals(2, marketData.getInt("PricingFormat", 1));
            assertEquals("45", next.getSettingsCollection(0).get("AutoAwayTimerSettings").get("time.out.minutes"));
        }
        finally
        {
            next.dispose();
        }

        // Needs no logon: setting a property to null removes it, so getProperty gives null, not
        // the earlier LMT.
        OrderDefaultSet stocks = new OrderDefaultSet("stocks", "Stocks");
        stocks.setProperty("orderType", "LMT");
        stocks.setProperty("orderType", null);
        assertNull(stocks.getProperty("orderType"));
    }

    /**
     * Change Password: a wrong current password, or a new one against the password policy, is
     * refused and changes nothing; the right one changes it, and the next logon takes only the new password.
     */
    @Test
    @Timeout(30)
    void passwordChangeRefusedForAWrongOldPassword() throws Exception
    {
        // Only messages beginning "Password change" are queued, so other server messages cannot
        // shift the order polled below.
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        EREventListener listener = new EREventListener(this)
        {
            @Override
            public void doEvent(EventObject event)
            {
                String message = ((ServerMessageEvent) event).getMessage();
                if (message.startsWith("Password change"))
                {
                    messages.add(message);
                }
            }
        };
        EventRegistry.addListener("ServerMessage", listener);
        UserData user = logOn("bob", "bob1");
        try
        {
            user.getCurrentServerConnection().changePassword(new CryptStore("wrong1"), new CryptStore("Newpass123"));
            assertEquals("Password change failed. Reason: Old password does not match", messages.poll(10, TimeUnit.SECONDS));
            // two of the four kinds of character the policy asks three of
            user.getCurrentServerConnection().changePassword(new CryptStore("bob1"), new CryptStore("daisyfield7"));
            // Here the reason text is the value of the constant itself.
            assertEquals("Password change failed. Reason: " + ServerConstants.NERR_AUTH_PASSWORD, messages.poll(10, TimeUnit.SECONDS));
            // This call takes only the new password, unlike the server connection's call above.
            user.changePassword(new CryptStore("Newpass123"));
            assertEquals("Password change was successfull", messages.poll(10, TimeUnit.SECONDS));
        }
        finally
        {
            user.dispose();
            // Removed because the registry outlives this test.
            EventRegistry.removeListener("ServerMessage", listener);
        }
        UserData old = new UserData(new CryptStore("bob"), new CryptStore("bob1"), "demo", "localhost", port);
        try
        {
            assertEquals(ServerConstants.NERR_AUTH_PASSWORD, old.login());
        }
        finally
        {
            old.dispose();
        }
        UserData renewed = logOn("bob", "Newpass123");
        renewed.dispose();
        // Nothing is left beyond the three messages polled above, so each attempt produced exactly
        // one.
        assertFalse(messages.size() > 0);
    }

    /**
     * Viewing another account's settings (Debug Window, settings admin) lists that account's
     * layouts, not the logged-on user's.
     */
    @Test
    @Timeout(60)
    void anotherAccountsLayoutsAreListed() throws Exception
    {
        // The other account saves a preference and a layout and waits for both files, so both are
        // stored before alice logs on.
        UserData other = logOn("lena", "lena1");
        try
        {
            SettingsData awayTimer = SettingsData.createSettings(0, "AutoAwayTimerSettings", true);
            awayTimer.put("time.out.minutes", "30");
            other.saveSetting(awayTimer);
            LayoutSettingsData trading = new LayoutSettingsData("Trading", true);
            trading.put("window0", "QuoteWatch");
            other.saveSetting(trading);
            waitFor(settings.resolve("demo/lena/0/AutoAwayTimerSettings"), true);
            waitFor(settings.resolve("demo/lena/1/Trading"), true);
        }
        finally
        {
            other.dispose();
        }
        UserData user = logOn("alice", "alice1");
        try
        {
            // Switches to lena's settings and asks for them again; they arrive later, so the loop
            // waits up to 20 seconds.
            user.moveSettingsAndRequestNew(new UserObject("lena", 0, "demo", "localhost", null, 0));
            long end = System.currentTimeMillis() + 20000;
            while (user.getSettingsCollection(1).get("Trading") == null && System.currentTimeMillis() < end)
            {
                Thread.sleep(50);
            }
            // Only lena saved Trading, so finding it in collection 1 shows the other account's
            // layouts are listed.
            assertTrue(user.getSettingsCollection(1).get("Trading") != null, "lena's layout Trading is listed");
        }
        finally
        {
            user.dispose();
        }
    }

    /**
     * Depth-first: each child is tested before its own children, the first match is returned, a
     * matching container is not searched further, and null means nothing below parent matched.
     */
    private static Component find(Container parent, java.util.function.Predicate<Component> wanted)
    {
        for (Component child : parent.getComponents())
        {
            Component found = wanted.test(child) ? child
                : child instanceof Container ? find((Container) child, wanted) : null;
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    /**
     * Field Coloring page: a duration applied and then cancelled goes back to the duration the
     * page opened with.
     */
    @Test
    void fieldColoringCancelAfterApplyRestoresTheOpeningDuration() throws Exception
    {
        LocalSettingsUser.install();
        long[] opening = new long[1];
        // The page is built and used on the Swing event thread; invokeAndWait blocks until that
        // ends and rethrows a failure wrapped in InvocationTargetException. The one-element array
        // carries the opening value out of the lambda.
        SwingUtilities.invokeAndWait(() -> {
            MDPrefsPanelFieldColoring page = new MDPrefsPanelFieldColoring();
            page.load();
            opening[0] = FieldColoringDefaults.getBreakHighLowColorDuration();
            // The duration field is searched for only in the label's own parent, so it must sit
            // beside the label; if either is missing, the calls fail with NullPointerException.
            Component label = find(page, c -> c instanceof JLabel && ((JLabel) c).getText().startsWith("Coloring Duration"));
            ((JFormattedTextField) find(label.getParent(), c -> c instanceof JFormattedTextField)).setValue(opening[0] + 1000);
            ((AbstractButton) find(page, c -> c instanceof AbstractButton && "apply".equals(((AbstractButton) c).getActionCommand()))).doClick();
            page.cancel();
        });
        // Read after invokeAndWait has returned, so cancel has already run.
        assertEquals(opening[0], FieldColoringDefaults.getBreakHighLowColorDuration());
    }

    /**
     * Preferences search: "font size" marks only the field holding both words, and a common word
     * in the search ("font and size") does not stop the page from matching.
     */
    @Test
    void preferenceSearchMatchesFieldsWithEveryWord() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> {
            PreferencePanel page = new PreferencePanel();
            JCheckBox smoothing = new JCheckBox("Font smoothing");
            JCheckBox size = new JCheckBox("Font size");
            page.add(smoothing);
            page.add(size);
            List<Component> marked = new ArrayList<>();
            // Both boxes contain "Font", but only "Font size" holds both words, so only it is
            // marked.
            page.getSearchTags().getSearchTermMatchFields("font size", marked);
            assertEquals(List.of(size), marked);
            // The page still matches when the search adds the word "and".
            assertTrue(page.getSearchTags().containsSearchTag("font and size"));
        });
    }
}
