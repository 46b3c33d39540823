/*
 * Starts each UDP listener on a free port and feeds it datagrams from a local socket, watching the
 * event registry for the result. A jump-list datagram carrying a screen name must raise an
 * OpenWindow event for that name. For the symbol sharer, a peer socket on loopback sends a cycle
 * written as symbol<window>, which must become a CycleWindow event, and then receives the
 * program's own next cycle from the sharer.
 */
package com.rentazo.fa.data.localjobs;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.fa.event.CycleEventManager;
import com.rentazo.fa.event.OpenWindowEvent;
import com.rentazo.fa.view.SymbolUDPServer;
import com.rentazo.fa.view.jni.UDPServer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.EventObject;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/**
 * The two UDP listeners: the jump-list server that opens a screen by its layout ID (what UDPClient
 * sends), and the LAN symbol sharer that cycles a received symbol, without echoing it, and sends
 * the program's cycles on.
 */
class LocalUdpHandlersTest
{
    /**
     * Binds port 0 on the given address to learn a free port there, then releases it for the
     * server.
     */
    private static int freeUdpPort(InetAddress address) throws Exception
    {
        try (DatagramSocket socket = new DatagramSocket(0, address))
        {
            return socket.getLocalPort();
        }
    }

    private static void send(DatagramSocket socket, String text, InetAddress address, int port) throws Exception
    {
        byte[] bytes = text.getBytes();
        socket.send(new DatagramPacket(bytes, bytes.length, address, port));
    }

    @Test
    void aJumpListDatagramOpensThatScreen() throws Exception
    {
        BlockingQueue<OpenWindowEvent> opened = new LinkedBlockingQueue<>();
        EventRegistry.addListener("OpenWindow", new EREventListener(this)
        {
            public void doEvent(EventObject event)
            {
                opened.add((OpenWindowEvent) event);
            }
        });
        // The jump-list server is given the local host's address, not loopback, so the free port
        // is looked up on that same address.
        InetAddress host = InetAddress.getLocalHost();
        int port = freeUdpPort(host);
        // The constructor alone starts the listening; the object is not kept.
        new UDPServer(port, 0);
        try (DatagramSocket client = new DatagramSocket())
        {
            send(client, "QuickQuoteF", host, port);
        }
        OpenWindowEvent event = opened.poll(10, TimeUnit.SECONDS);
        assertEquals("QuickQuoteF", event.getWindowType());
        assertEquals(16, event.getKeyModifier());
    }

    @Test
    void aSharedSymbolIsCycledAndTheProgramsCyclesAreShared() throws Exception
    {
        // As its main runs it: no user is logged on.
        BlockingQueue<String> cycled = new LinkedBlockingQueue<>();
        EventRegistry.addListener("CycleWindow", new EREventListener(this)
        {
            public void doEvent(EventObject event)
            {
                CycleEventManager.CycleWindowEvent cycle = (CycleEventManager.CycleWindowEvent) event;
                cycled.add(cycle.symbol() + "<" + cycle.windowNum() + ">");
            }
        });
        InetAddress loopback = InetAddress.getLoopbackAddress();
        try (DatagramSocket peer = new DatagramSocket(0, loopback))
        {
            peer.setSoTimeout(10000);
            int listenPort = freeUdpPort(loopback);
            // As used here, the sharer sends to the peer's port and listens on listenPort.
            new SymbolUDPServer(loopback, peer.getLocalPort(), listenPort);

            send(peer, "ibm<1>", loopback, listenPort);
            // The received text ibm<1> comes out upper-cased, with its window number kept.
            assertEquals("IBM<1>", cycled.poll(10, TimeUnit.SECONDS));

            // The received symbol is not sent back out: the first datagram out is the program's own.
            CycleEventManager.cycle(this, "MSFT", 2);
            DatagramPacket packet = new DatagramPacket(new byte[100], 100);
            // Waits at most the 10 seconds set on the peer; if the received IBM cycle were sent
            // back it would arrive first and fail the check below.
            peer.receive(packet);
            // Only the received length is decoded, since the 100-byte buffer is not filled.
            assertEquals("MSFT<2>", new String(packet.getData(), 0, packet.getLength()));
        }
    }
}
