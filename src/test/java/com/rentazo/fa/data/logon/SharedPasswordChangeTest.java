/*
 * Tests changing alice's shared password through the order server, then checks the new and old
 * passwords on both servers. Both user lists are copied into a fresh temporary directory, so only
 * the copies are rewritten. A MarketDataServer and an OrderServer are started on them. Each change
 * request is answered by a ServerMessage event whose text a listener queues; nextPasswordMessage
 * takes the next text that mentions "password". Every answer is read before the next request goes
 * out, so each message pairs with its request. The finally block logs off, removes the listener
 * and stops the market-data server even when an assertion fails.
 */
package com.rentazo.fa.data.logon;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.rentazo.connection.ServerConstants;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEFieldPassword;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.EventObject;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A user with the shared order-entry logon changes the password as Change Password does: through
 * the order server, whose answer the program shows; the next logon takes the new password on both
 * servers and refuses the old one; a wrong old password, a new one the same as the old and one
 * that contains the user's name, is too short or has too few kinds of characters are refused with
 * the program's messages, as its Password Policy tells.
 */
class SharedPasswordChangeTest
{
    /**
     * An instance field, so each test gets its own empty directory.
     */
    @TempDir
    Path data;

    /**
     * Filled on the event thread and drained on the test thread, which a LinkedBlockingQueue
     * allows.
     */
    private final BlockingQueue<String> messages = new LinkedBlockingQueue<>();

    /**
     * Messages without "password" (case-sensitive) are skipped. The 10-second wait restarts after
     * each skipped message, and null comes back once 10 s pass with nothing, so the assertEquals
     * that follows fails instead of hanging.
     */
    private String nextPasswordMessage() throws InterruptedException
    {
        for (String message; (message = messages.poll(10, TimeUnit.SECONDS)) != null;)
        {
            if (message.contains("password"))
            {
                return message;
            }
        }
        return null;
    }

    /**
     * One market-data logon for alice with the given password. It returns the login code and
     * always disposes the UserData.
     */
    private static int marketDataLogon(int port, String password)
    {
        UserData user = new UserData(new CryptStore("alice"), new CryptStore(password), "demo", "localhost", port);
        try
        {
            return user.login();
        }
        finally
        {
            user.dispose();
        }
    }

    @Test
    @Timeout(90)
    void theNewPasswordHoldsOnBothServersAndTheOldOneIsRefused() throws Exception
    {
        // Files.copy throws if the target exists; the per-test directory starts empty, so each
        // list is copied once.
        for (String users : new String[] { "md/users.txt", "oe/users.txt" })
        {
            Files.createDirectories(data.resolve(users).getParent());
            Files.copy(Paths.get("stubs/data").resolve(users), data.resolve(users));
        }
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("md/users.txt")),
            new SymbolList(Paths.get("stubs/data/md/symbols.txt")), data.resolve("settings"));
        int port = marketData.start(0);
        // Registered with this as its owner, which is the key used to remove it in finally.
        EventRegistry.addListener("ServerMessage", new EREventListener(this)
        {
            @Override
            public void doEvent(EventObject event)
            {
                messages.add(((ServerMessageEvent) event).getMessage());
            }
        });
        LocalSettingsUser.install();
        // Port 0 lets the order server pick its port; try-with-resources closes it after the
        // checks.
        try (OrderServer server = new OrderServer(data.resolve("oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            // The old password is given without an ID; the new one is built with ID 71.
            OEServerConnection.changePassword(new OEFieldPassword("alice0".toCharArray()),
                new OEFieldPassword(71, "Brisk7wind".toCharArray()));
            assertEquals("Order entry password not changed. \nThe 'old' password did not match.", nextPasswordMessage());
            OEServerConnection.changePassword(new OEFieldPassword("alice1".toCharArray()),
                new OEFieldPassword(71, "alice1".toCharArray()));
            // The new password equals the old one.
            assertEquals("Order entry password not changed. \nThe 'new' password is the same as the 'old', or is invalid.",
                nextPasswordMessage());
            OEServerConnection.changePassword(new OEFieldPassword("alice1".toCharArray()),
                new OEFieldPassword(71, "MyAlice9x".toCharArray()));
            // "MyAlice9x" holds the name in a different case, yet the expected answer says it
            // contains the user name.
            assertEquals("Order Entry Server unable to change password - The new password contains the user name.",
                nextPasswordMessage());
            OEServerConnection.changePassword(new OEFieldPassword("alice1".toCharArray()),
                new OEFieldPassword(71, "Br7!".toCharArray()));
            // "Br7!" has 4 characters, below the 8 the message names.
            assertEquals("Order Entry Server unable to change password - The new password must have 8 to 63 characters.",
                nextPasswordMessage());
            OEServerConnection.changePassword(new OEFieldPassword("alice1".toCharArray()),
                new OEFieldPassword(71, "brisk7wind".toCharArray()));
            // "brisk7wind" has only lower case and numbers, 2 of the 4 kinds.
            assertEquals("Order Entry Server unable to change password - The new password must include 3 of: upper case, "
                + "lower case, number, symbol.", nextPasswordMessage());
            // "Brisk7wind" has 10 characters, 3 kinds (upper, lower, number) and no "alice", so it
            // passes every rule above.
            OEServerConnection.changePassword(new OEFieldPassword("alice1".toCharArray()),
                new OEFieldPassword(71, "Brisk7wind".toCharArray()));
            assertEquals("Order entry password has been changed.", nextPasswordMessage());
            // Ends the session so the next login starts on a new connection.
            OEServerConnection.sendLogoff();

            // A new connection to the same port; sendLogin returns false when the old password is
            // refused.
            assertFalse(OEServerConnection.sendLogin(OEServerConnection.createConnection("127.0.0.1", server.getPort()),
                "alice", new OEFieldPassword("alice1".toCharArray()), OEMessageLogon.OE_SERVER_CONNECTION_FLAVOR));
            StandInSession.logOn(server, "alice", "Brisk7wind");
            // The market-data server now refuses the old password too and accepts the new one.
            assertEquals(ServerConstants.NERR_AUTH_PASSWORD, marketDataLogon(port, "alice1"));
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, marketDataLogon(port, "Brisk7wind"));
        }
        finally
        {
            // Runs even after the earlier logoff, so a test that fails mid-way still ends its
            // session.
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("ServerMessage", this);
            marketData.stop();
        }
    }
}
