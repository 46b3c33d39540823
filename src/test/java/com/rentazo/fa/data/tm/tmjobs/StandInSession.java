package com.rentazo.fa.data.tm.tmjobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.EventObject;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import akka.actor.ActorRef;
import akka.pattern.Patterns;

import com.rentazo.fa.data.SymbolDataUtil;
import com.rentazo.fa.data.connection.OEReconnect;
import com.rentazo.fa.data.oe.OEFieldLong;
import com.rentazo.fa.data.oe.OEFieldPassword;
import com.rentazo.fa.data.oe.OEFieldPrice;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.OEMessageLogon;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.data.oe.OEServerConnectionImpl;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.event.SymbologyInfo;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.stubserver.oe.OrderServer;

import scala.concurrent.Await;
import scala.concurrent.duration.Duration;

/**
 * A test's order-entry logon to the order stand-in, made through the program's own connection, a
 * limit buy as a ticket sends it, and the received messages the test waits for, taken as the
 * program's listeners take them.
 */
public final class StandInSession
{
    /** The port of the stand-in of the last logon, 0 before the first. */
    private static int lastPort;

    private StandInSession()
    {
    }

    /**
     * Logs the user on to the stand-in through the program's order-entry connection. What the last
     * logon left running ends first, as each acts on the connection current then, which is this
     * logon's while it connects: its reader's report of the lost stand-in (closed before the
     * logoff), the packets its reader had queued (a reply written while the new logon connects
     * fails and closes it), the reconnect that report starts, and the queued writes (a
     * logoff written after its connection closed reports a lost connection).
     */
    public static void logOn(OrderServer server, String user, String password) throws Exception
    {
        if (lastPort != 0)
        {
            // the reader and its packet queue's thread
            String reader = "Thread {127.0.0.1:" + lastPort + " ";
            long end = System.currentTimeMillis() + 30_000;
            while (Thread.getAllStackTraces().keySet().stream().anyMatch(thread -> thread.getName().contains(reader))
                    && System.currentTimeMillis() < end)
            {
                Thread.sleep(20);
            }
            OEReconnect.getInstance().terminateAndWait();
            Field writer = OEServerConnectionImpl.class.getDeclaredField("writeTaskExecutor");
            writer.setAccessible(true);
            ((ExecutorService) writer.get(null)).submit(() -> { }).get(30, TimeUnit.SECONDS);
        }
        lastPort = server.getPort();
        assertTrue(OEServerConnection.sendLogin(OEServerConnection.createConnection("127.0.0.1", server.getPort()),
                user, new OEFieldPassword(password.toCharArray()), OEMessageLogon.OE_SERVER_CONNECTION_FLAVOR));
    }

    /**
     * Stops the channel and waits until it and its bridges have stopped: the query clear they send
     * as they stop goes out on the connection then current, which must not be the next logon's
     * while it connects (its write fails there and closes that connection).
     */
    public static void stop(ActorRef channel) throws Exception
    {
        Await.result(Patterns.gracefulStop(channel, Duration.create(10, TimeUnit.SECONDS)), Duration.Inf());
    }

    /** A new limit buy (23, action 1) of the account, as a ticket sends it. */
    public static OEMessage limitBuy(String id, int account, String symbol, double price, int shares)
    {
        OEMessage order = OEMessageFactory.createOEMessage(23);
        order.addField(new OEFieldString(17, id));
        order.addField(new OEFieldLong(60, account));
        order.setSymbol(symbol);
        order.setTradeType(1);
        order.setOrderType(1);
        order.setNumShares(shares);
        order.addField(new OEFieldPrice(61, price));
        order.addField(new OEFieldLong(25, 1));
        return order;
    }

    /** A new buy stop (order type 2) of the account at the price, which waits in the book. */
    public static OEMessage stopBuy(String id, int account, String symbol, double price, int shares)
    {
        OEMessage order = limitBuy(id, account, symbol, price, shares);
        order.setOrderType(2);
        return order;
    }

    /**
     * @return whether Track Executions, its symbol filter set to the symbol on the exchange as the
     *         window sets it, lists the order's report
     */
    public static boolean tracked(OEMessage report, String symbol, int exchange)
    {
        SymbologyInfo pipe = new SymbologyInfo(symbol);
        pipe.setExchangeCode(exchange);
        pipe.setIdType("");
        return SymbolDataUtil.isMatchForExchangeAndAnySymbology(report, pipe.getSubscribedString().toUpperCase());
    }

    /** Adds each received order-entry message that is wanted to the collection. */
    public static void collect(Object owner, Collection<OEMessage> into, Predicate<OEMessage> wanted)
    {
        collect("OEMessageReceivedEvent", owner, into, wanted);
    }

    /** Adds each order-entry message received under the event key that is wanted to the collection. */
    public static void collect(String key, Object owner, Collection<OEMessage> into, Predicate<OEMessage> wanted)
    {
        EventRegistry.addListener(key, new EREventListener(owner) {
            @Override
            public void doEvent(EventObject event)
            {
                OEMessage message = ((OEMessageReceivedEvent) event).getMessage();
                if (wanted.test(message))
                {
                    into.add(message);
                }
            }
        });
    }
}
