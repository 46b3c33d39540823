package com.rentazo.fa.view.oe.bracket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.connection.ServerConstants;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.PriceAD;
import com.rentazo.fa.data.SymbolData;
import com.rentazo.fa.data.UserData;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.oe.OEFieldDestination;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.stubserver.md.MarketDataServer;
import com.rentazo.stubserver.md.SymbolList;
import com.rentazo.stubserver.md.UserList;
import com.rentazo.stubserver.oe.OrderServer;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;

/**
 * A bracket order as the Bracketed order window sends it: a parent for a symbol with its two legs
 * inside, each leg at its own price with its destination, is filled by the order stand-in as one
 * order.
 */
class BracketOrderTest
{
    @TempDir
    Path settings;

    private static BracketOrderLegsView legs(Container container)
    {
        for (Component component : container.getComponents())
        {
            if (component instanceof BracketOrderLegsView)
            {
                return (BracketOrderLegsView) component;
            }
            if (component instanceof Container)
            {
                BracketOrderLegsView found = legs((Container) component);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    @Timeout(60)
    void bracketIsFilledAsOneOrder() throws Exception
    {
        Path data = Paths.get("stubs", "data", "md");
        MarketDataServer marketData = new MarketDataServer(new UserList(data.resolve("users.txt")), new SymbolList(data.resolve("symbols.txt")), settings);
        UserData user = new UserData(new CryptStore("alice"), new CryptStore("alice1"), "demo", "localhost", marketData.start(0));
        BlockingQueue<OEMessage> orderData = new LinkedBlockingQueue<>();
        StandInSession.collect(this, orderData, message -> message.getID() == 16);
        try (OrderServer orders = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start())
        {
            assertEquals(ServerConstants.NERR_LOGIN_SUCCESS, user.login());
            UserData.setMasterUser(user);
            StandInSession.logOn(orders, "alice", "alice1");
            while (OEServerConnection.getAccountCollection() == null || OEServerConnection.getAccountCollection().getAccountListMinusReadOnly().isEmpty())
            {
                Thread.sleep(50);
            }

            BracketedOrderView view = new BracketedOrder().view;
            view.symbolChanged("IBM");
            SymbolData ibm = user.getPortfolio().addSymbolChangedListener(new SymbologyInfo("IBM"), view);
            while (!(ibm.getAttribute(116) instanceof PriceAD) || !(ibm.getAttribute(34) instanceof PriceAD) || !(ibm.getAttribute(35) instanceof PriceAD))
            {
                Thread.sleep(50);
            }
            BracketOrderLegsView legs = legs(view);
            legs.setSymbolDataAll(ibm);
            OEMessage base = OEMessageFactory.createOEMessage(23);
            base.addField(new OEFieldLong(22, 300));
            base.addField(new OEFieldPrice(61, 140.0));
            view.updatePriceSize(base);
            double price = 130;
            for (OEMessage leg : legs.getOrderLegs())
            {
                leg.replaceField(new OEFieldPrice(61, price += 20));
                leg.replaceField(new OEFieldDestination(142, "DEMO"));
            }
            view.verifyAndSubmitOrder(legs);

            OEMessage filled = orderData.poll(10, TimeUnit.SECONDS);
            while (filled != null && filled.getLong(25).getInteger() != 65316)
            {
                filled = orderData.poll(10, TimeUnit.SECONDS);
            }
            assertTrue(filled != null, "the bracket order was not filled");
            assertEquals("IBM", filled.getSymbol());
            assertEquals(300, filled.getLong(38).getInteger());
            assertEquals("DEMO", filled.getString(42));
            int legCount = 0;
            for (Object leg : filled.findFieldsIterable(672))
            {
                legCount++;
            }
            assertEquals(2, legCount);
        }
        finally
        {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
            user.dispose();
            marketData.stop();
        }
    }
}
