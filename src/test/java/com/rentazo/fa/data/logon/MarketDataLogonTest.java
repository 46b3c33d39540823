/*
 * Tests logging on through UserData against a MarketDataServer that is started once for the class
 * on a port it picks itself, with its settings kept under a temporary directory. Each logon test
 * builds a UserData from a user-name store, a password store, the group "demo", the host and the
 * port. It compares the code login returns with a ServerConstants value and disposes the UserData
 * in a finally block, so a failed assertion still releases it. Results that arrive later are
 * polled every 50 ms, and the 30-second @Timeout stops a wait that never ends. The last test uses
 * a ServerConnectionCollection alone and never logs on.
 */
package com.rentazo.fa.data.logon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.ServerConnectionCollection;
import com.rentazo.fa.data.SettingsData;
import com.rentazo.fa.data.UserData;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.fa.data.crypt.CryptStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The logon of the trading program, through its own UserData and ServerConnectionCollection,
 * against the market-data stand-in with the example users.
 */
class MarketDataLogonTest
{
    @TempDir
    static Path settings;
    static MarketDataServer server;
    static int port;

    @BeforeAll
    static void startServer() throws Exception
    {
        // Relative to the working directory, so the tests must run from the directory that holds
        // stubs/data/md.
        Path data = Paths.get("stubs", "data", "md");
        server = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")),
            settings);
        // Port 0 lets the server choose a free port; start returns the bound port, which every
        // UserData then connects to.
        port = server.start(0);
    }

    @AfterAll
    static void stopServer() throws Exception
    {
        server.stop();
    }

    /**
     * alice logs on: her features and the shared order-entry logon come with the login
     * response, and the exchange and currency lists complete, which the main window waits for.
     */
    @Test
    @Timeout(30)
    void userLogsOn() throws Exception
    {
        // The second CryptStore holds the password; bob with this same password is refused below.
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", port);
        try
        {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            assertTrue(user.isFeatureEnabled(8), "order entry is granted");
            // assertEquals against Boolean.TRUE fails when setting 1026 is absent (null) as well
            // as when it is false.
            assertEquals(Boolean.TRUE, user.getCurrentServerConnection().getLoginResponseSettings().get(1026));
            // The loop has no deadline of its own; @Timeout(30) ends it if the lists never
            // complete.
            while (!user.isCurrencyAndExhangeDataReady())
            {
                Thread.sleep(50);
            }
        }
        finally
        {
            user.dispose();
        }
    }

    /**
     * A layout carol saves is listed and read back at her next logon.
     */
    @Test
    @Timeout(30)
    void savedLayoutLoadsAtTheNextLogon() throws Exception
    {
        UserData first = new UserData(new CryptStore("carol"), new CryptStore("carol1"), "demo", "localhost", port);
        try
        {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, first.login());
            first.readSettingList();
            // The setting lists must be read before the save, and the save runs only after this
            // wait returns.
            first.waitForSettingsLists();
            SettingsData layout = SettingsData.createSettings(1, "Morning", true);
            layout.put("window", "QuickQuote");
            first.saveSetting(layout);
            // The server stores the layout at group/user/type/name, here demo/carol/1/Morning.
            // Waiting for that file keeps the second logon from racing the write.
            while (!Files.exists(settings.resolve("demo/carol/1/Morning")))
            {
                Thread.sleep(50);
            }
        }
        finally
        {
            first.dispose();
        }
        // A separate session opened after the first one is disposed, so the layout can only come
        // from what the server stored.
        UserData next = new UserData(new CryptStore("carol"), new CryptStore("carol1"), "demo", "localhost", port);
        try
        {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, next.login());
            next.readSettingList();
            next.waitForSettingsLists();
            // The collection is keyed by the type given to createSettings (1), then by layout
            // name, then by key.
            assertEquals("QuickQuote", next.getSettingsCollection(1).get("Morning").get("window"));
        }
        finally
        {
            next.dispose();
        }
    }

    @Test
    @Timeout(30)
    void wrongPasswordIsRefused()
    {
        // bob's user name with alice's password gets the wrong-password code.
        UserData user = new UserData(new CryptStore("bob"), new CryptStore("alice1"), "demo", "localhost", port);
        try
        {
            assertEquals(ServerConstants.NERR_AUTH_PASSWORD, user.login());
        }
        finally
        {
            user.dispose();
        }
    }

    /**
     * A user name with an accent reaches the server, which knows no such user.
     */
    @Test
    @Timeout(30)
    void accentedUserNameReachesTheServer()
    {
        // An unknown user gets the same code as a wrong password. The name reaching the server
        // shows up as this answer rather than as a local failure.
        UserData user = new UserData(new CryptStore("zo\u00eb.no\u00ebl.bront\u00eb.\u00e5ngstr\u00f6m"), new CryptStore("alice1"), "demo", "localhost", port);
        try
        {
            assertEquals(ServerConstants.NERR_AUTH_PASSWORD, user.login());
        }
        finally
        {
            user.dispose();
        }
    }

    /**
     * With its only server marked down and no server used yet, the collection offers none.
     */
    @Test
    void noServerIsOfferedWhenEveryServerIsDown()
    {
        ServerConnectionCollection servers = new ServerConnectionCollection();
        servers.addConnection("localhost", port);
        servers.findServerConnection("localhost", port).getServerInfo().setStatus(0);
        // This test has no @Timeout, so assertTimeoutPreemptively runs getNextServer on another
        // thread and fails after 10 s if it blocks or loops instead of returning null.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertNull(servers.getNextServer()));
    }
}
