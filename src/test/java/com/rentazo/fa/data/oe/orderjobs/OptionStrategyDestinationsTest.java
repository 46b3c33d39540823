/*
 * Two tests drive the client against the stub servers. The first logs on to an OrderServer, waits
 * until its destinations arrive on the static OEServerConnection, and checks the destinations
 * OptionStrategyUtils offers for strategies. The second logs a UserData on to a MarketDataServer,
 * subscribes to IBM's option chain and waits on a CompletableFuture for it. It then builds a long
 * calendar from the earliest-expiring call with OptionStrategyGenerator and checks each leg's
 * expiration and side. Each test logs off or disposes in finally, so the static connection and
 * servers don't carry over to the next test.
 */
package com.rentazo.fa.data.oe.orderjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.connection.ServerConstants;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oc.OCDataReceivedListener;
import com.rentazo.fa.data.oc.OCPortfolio;
import com.rentazo.fa.data.oc.OptionChain;
import com.rentazo.fa.data.oc.OptionData;

import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyLeg;
import com.rentazo.fa.view.oe.options.strategy.OptionStrategyUtils;
import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyGenerator;
import com.rentazo.fa.view.oe.options.strategy.generator.OptionStrategyModel;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.stubserver.oe.OrderServer;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;

/**
 * The Spreads ticket offers the order server's destinations that take option strategies, which
 * are all the stand-in's.
 */
class OptionStrategyDestinationsTest
{
    @Test
    @Timeout(30)
    void spreadsTicketOffersTheStrategyDestinations() throws Exception
    {
        LocalSettingsUser.install();
        // The server is closed by try-with-resources, while the static connection is logged off
        // separately in finally.
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            StandInSession.logOn(server, "alice", "alice1");
            // The destinations can be null before the logon replies arrive, so null is checked
            // before enumerating. The loop has no bound of its own and relies on the 30-second
            // timeout.
            while (OEServerConnection.getDestinations() == null || !OEServerConnection.getDestinations().findDestinations().hasMoreElements())
            {
                Thread.sleep(50);
            }
            List<String> names = OptionStrategyUtils.getOptionStrategyDestinations().stream().map(OEFieldDestination::getDestination)
                    .collect(Collectors.toList());
            // List equality makes both the order and the count matter: a third destination, or
            // NSDQ listed before DEMO, fails.
            assertEquals(List.of("DEMO", "NSDQ"), names);
        }
        finally
        {
            OEServerConnection.sendLogoff();
        }
    }

    /**
     * Calendar ▸ Long on IBM's nearest call, as the Spreads menu passes it: the second leg takes the
     * next expiration at the same strike, and a long calendar sells the near leg and buys the far one.
     */
    @Test
    @Timeout(60)
    void longCalendarBuysTheFarExpiration(@TempDir Path settings) throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        // Logs on as alice/alice1 at localhost, on what marketData.start(0) returns.
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        try
        {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            // The master user is set before the chain is subscribed through this user's
            // OCPortfolio subscriber.
            UserData.setMasterUser(user);
            CompletableFuture<OptionChain> received = new CompletableFuture<>();
            ((OCPortfolio) user.getSubscriber("OCPortfolio")).subscribeOptionChain(new SymbologyInfo("IBM"), new OCDataReceivedListener()
            {
                @Override
                public void ocDataReceived(int errorCode, OptionChain optionChain, SymbolData underlierSymbolData)
                {
                    // Completing the future hands the chain from the listener's thread to the test
                    // thread, which waits up to 30 seconds for it.
                    received.complete(optionChain);
                }

                @Override
                public boolean ocConflictReceived(int errorCode, OptionChain optionChain, SymbolData underlierSymbolData)
                {
                    // Both conflict callbacks answer false; the test only waits on ocDataReceived.
                    return false;
                }

                @Override
                public boolean ocPriorityConflict()
                {
                    return false;
                }
            });
            OptionChain chain = received.get(30, TimeUnit.SECONDS);
            // get() throws if the chain has no calls, which fails the test rather than building a
            // strategy from nothing.
            OptionData nearCall = chain.getCallVector().stream().min(Comparator.comparing(OptionData::getExpireDate)).get();

            // The array follows the menu path Calendar, OptionLegWizard, Long that the Spreads
            // menu passes.
            OptionStrategyModel model = OptionStrategyGenerator.getStrategyModel(null, "Calendar", chain,
                    nearCall.getSubscribedSymbolString(), new String[] { "Calendar", "OptionLegWizard", "Long" });
            OptionStrategyLeg near = model.getLegs().get(0);
            OptionStrategyLeg far = model.getLegs().get(1);
            // The OE expiry strings are compared as text, so this holds only if their text order
            // follows date order.
            assertTrue(far.getExpireDayOEString().compareTo(near.getExpireDayOEString()) > 0, "the legs' expirations");
            assertEquals("SELL", near.getSide());
            assertEquals("BUY", far.getSide());
        }
        finally
        {
            // The user is disposed before the server it is connected to is stopped.
            user.dispose();
            marketData.stop();
        }
    }
}
