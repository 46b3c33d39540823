/*
 * Starts each local TCP listener and talks to it as another program would, over the loopback
 * address. The GUID test checks that the GUID is empty until the server starts and that a second
 * connection reads the same GUID as one line. The IPC test reads the greeting, sends one ping and
 * closes its output. The passthrough test queues every PassthroughOEEvent: a framed message from a
 * fake strategy server comes out as an order-server-bound event, and a reply posted for its
 * connection ID is written back to that socket in the same framing.
 */
package com.rentazo.fa.data.localjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.rentazo.connection.AppGUID;
import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.data.guid.GUIDServer;
import com.rentazo.fa.data.ipc.IPCServer;
import com.rentazo.fa.data.oe.OEFieldData;
import com.rentazo.fa.data.oe.OEFieldString;
import com.rentazo.fa.data.oe.OEMessage;
import com.rentazo.fa.data.oe.OEMessageFactory;
import com.rentazo.fa.data.oe.strategyserver.OEPassthrough2StrategyServerSocketHandler;
import com.rentazo.fa.event.oe.strategyserver.PassthroughOEEvent;
import com.rentazo.fa.event.oe.strategyserver.PassthroughOEEventListener;
import com.rentazo.fa.view.launchbar.LaunchToolBar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.EventObject;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The TCP listeners on this machine's loopback address: the shared GUID server, the local IPC host
 * and the OE passthrough for a strategy server.
 */
class LocalSocketHandlersTest
{
    /**
     * Opens and closes a socket on port 0 to learn a port the system reports free; a failure
     * becomes an unchecked exception so callers need no throws clause.
     */
    private static int freePort()
    {
        try (ServerSocket socket = new ServerSocket(0))
        {
            return socket.getLocalPort();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void aProgramThatFindsNoGuidServerStartsOneAndTheOthersShareItsGuid()
    {
        // The GUID must still be empty before startServer, so this holds only if nothing earlier
        // in the JVM has set it.
        assertEquals("", AppGUID.getInstance().getGUID());
        GUIDServer.startServer();
        String guid = AppGUID.getInstance().getGUID();
        // Only the length is checked here, not the characters.
        assertEquals(36, guid.length());
        try (Socket other = new Socket(InetAddress.getLoopbackAddress(), AppGUID.GUID_SERVER_PORT))
        {
            assertEquals(guid, new BufferedReader(new InputStreamReader(other.getInputStream())).readLine());
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    @Test
    void theIpcHostGreetsAProgramAndReadsItsMessages() throws Exception
    {
        IPCServer.startServer();
        try (Socket program = new Socket(InetAddress.getLoopbackAddress(), 18762))
        {
            BufferedReader in = new BufferedReader(new InputStreamReader(program.getInputStream(), StandardCharsets.UTF_8));
            assertEquals("{\"type\":\"connection-established\",\"payload\":\"\"}", in.readLine());
            OutputStream out = program.getOutputStream();
            out.write("{\"type\":\"ping\",\"payload\":\"1\"}\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            // Closing the output ends the stream; the host then closes the connection, so the next
            // read gives null, with no reply line before it.
            program.shutdownOutput();
            assertEquals(null, in.readLine());
        }
    }

    @Test
    void aStrategyServerMessageGoesToTheOrderServerAndItsAnswerComesBack() throws Exception
    {
        BlockingQueue<PassthroughOEEvent> passed = new LinkedBlockingQueue<>();
        EventRegistry.addListener("PassthroughOEEvent", new PassthroughOEEventListener(this));
        EventRegistry.addListener("PassthroughOEEvent", new EREventListener(this)
        {
            public void doEvent(EventObject event)
            {
                passed.add((PassthroughOEEvent) event);
            }
        });
        int port = freePort();
        new OEPassthrough2StrategyServerSocketHandler(port).start();
        try (Socket strategyServer = new Socket(InetAddress.getLoopbackAddress(), port))
        {
            // Frame: a field count of 2, then for each field its name, NUL, the value's length,
            // NUL and the value, so strategyname with 5 and Algo1, then passthrough with 3 and
            // abc. \0005 is NUL followed by 5, since \05 would be read as a single octal escape.
            strategyServer.getOutputStream().write("2\0strategyname\0005\0Algo1passthrough\0003\0abc".getBytes());
            PassthroughOEEvent toServer = passed.poll(20, TimeUnit.SECONDS);
            assertEquals("Algo1", toServer.getStrategyName());
            assertEquals("abc", new String(toServer.getPassthroughData()));
            // The handler names the connection by the client socket's port number, as text.
            assertEquals(Integer.toString(strategyServer.getLocalPort()), toServer.getClientConnectionID());

            OEMessage answer = OEMessageFactory.createOEMessage(340);
            answer.addField(new OEFieldString(277, toServer.getClientConnectionID()));
            answer.addField(new OEFieldString(321, "Algo1"));
            answer.addField(new OEFieldData(251, "xyz".getBytes()));
            // The queue's second event is this posted reply, which is not bound for the order
            // server.
            LaunchToolBar.doPostPassthroughData(this, answer);
            assertFalse(passed.poll(20, TimeUnit.SECONDS).isOEServerBound());

            strategyServer.setSoTimeout(20000);
            InputStream in = strategyServer.getInputStream();
            String expected = "2\0strategyname\0005\0Algo1passthrough\0003\0xyz";
            // readNBytes blocks until every byte arrives or the stream ends, and the 20-second
            // socket timeout bounds that wait; the frame expected is the one sent, with xyz as the
            // value.
            byte[] read = in.readNBytes(expected.length());
            assertEquals(expected, new String(read));
        }
    }
}
