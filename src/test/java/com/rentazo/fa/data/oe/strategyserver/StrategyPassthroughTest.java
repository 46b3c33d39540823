/*
 * Checks the round trip of a strategy passthrough message. A client on a local socket sends a
 * framed request, OEPassthrough2StrategyServerSocketHandler forwards it, and the server's id 340
 * answer reaches LaunchToolBar.doPostPassthroughData through an OEMessageReceivedEvent listener;
 * the reply is then read from the same socket. The helpers message and answer build and parse that
 * frame. Both listeners are registered and the handler is started before the client connects, and
 * the finally block logs off and removes both listeners.
 */
package com.rentazo.fa.data.oe.strategyserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.tm.tmjobs.LocalSettingsUser;
import com.rentazo.fa.data.tm.tmjobs.StandInSession;
import com.rentazo.fa.event.oe.OEMessageReceivedEvent;
import com.rentazo.fa.event.oe.strategyserver.PassthroughOEEventListener;
import com.rentazo.fa.data.oe.OEServerConnection;
import com.rentazo.fa.view.launchbar.LaunchToolBar;
import com.rentazo.stubserver.oe.OrderServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.EventObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * A local strategy client's passthrough message goes through the program's handler to the order
 * server's strategy, and the strategy's answer comes back on the same socket.
 */
class StrategyPassthroughTest
{
    private static String message(String strategy, String data)
    {
        // For example, message("COStrategy", "IBM") gives 2, strategyname, 10 and COStrategy, then
        // passthrough, 3 and IBM, separated by null characters; there is no separator between the
        // strategy name and passthrough.
        return "2\0strategyname\0" + strategy.length() + "\0" + strategy + "passthrough\0" + data.length() + "\0" + data;
    }

    /** @return the passthrough data of the next message the socket reads */
    private static String answer(InputStream in, String strategy) throws Exception
    {
        String head = "2\0strategyname\0" + strategy.length() + "\0" + strategy + "passthrough\0";
        // Compares the fixed header byte for byte; the character count equals the byte count only
        // while the strategy name is ASCII, and a short read at end of stream fails the
        // comparison.
        assertEquals(head, new String(in.readNBytes(head.length()), StandardCharsets.UTF_8));
        StringBuilder size = new StringBuilder();
        // Collects the length digits up to the null separator; a -1 at end of stream also ends the
        // loop, and an empty size then fails in parseInt.
        for (int b; (b = in.read()) > 0;)
        {
            size.append((char) b);
        }
        return new String(in.readNBytes(Integer.parseInt(size.toString())), StandardCharsets.UTF_8);
    }

    @Test
    @Timeout(60)
    void theStrategyAnswers() throws Exception
    {
        LocalSettingsUser.install();
        EventRegistry.addListener("PassthroughOEEvent", new PassthroughOEEventListener(this));
        // as the launch bar hands on the order server's passthrough messages
        EventRegistry.addListener("OEMessageReceivedEvent", new EREventListener(this)
        {
            @Override
            public void doEvent(EventObject event)
            {
                if (((OEMessageReceivedEvent) event).getMessage().getID() == 340)
                {
                    LaunchToolBar.doPostPassthroughData(this, ((OEMessageReceivedEvent) event).getMessage());
                }
            }
        });
        int port;
        // Opens a socket on port 0 and closes it again only to learn a free port for the handler.
        try (ServerSocket free = new ServerSocket(0))
        {
            port = free.getLocalPort();
        }
        new OEPassthrough2StrategyServerSocketHandler(port).start();
        try (OrderServer server = new OrderServer(Paths.get("stubs/data/oe/users.txt"), 0).start();
                Socket client = new Socket(InetAddress.getLoopbackAddress(), port))
        {
            StandInSession.logOn(server, "alice", "alice1");
            // The 20-second read timeout makes the reads in answer fail instead of blocking the
            // test.
            client.setSoTimeout(20000);
            client.getOutputStream().write(message("COStrategy", "IBM").getBytes(StandardCharsets.UTF_8));
            String quote = answer(client.getInputStream(), "COStrategy");
            // The answer must be one line of last, bid, ask and volume figures for IBM, ending in
            // a newline.
            assertTrue(quote.matches("IBM Last=[0-9.]+ Bid=[0-9.]+ Ask=[0-9.]+ Volume=[0-9]+\n"), quote);
        }
        finally
        {
            OEServerConnection.sendLogoff();
            EventRegistry.removeListener("PassthroughOEEvent", this);
            EventRegistry.removeListener("OEMessageReceivedEvent", this);
        }
    }
}
