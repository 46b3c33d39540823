/*
 * Sets the system properties the updater service and its client read, starts both, waits until the
 * client reports the service available, then has an update sender report staged updates. The
 * ServerMessage listener queues each message, and the test checks that the one arriving names the
 * version and asks for a restart.
 */
package com.rentazo.fa.data.localjobs;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.updater.UpdaterServiceClient;
import com.rentazo.fa.event.UpdaterEventManager;
import com.rentazo.updater.event.UpdateMessageSender;
import com.rentazo.updater.service.UpdaterService;

import ch.qos.logback.classic.Logger;

import java.net.ServerSocket;
import java.util.EventObject;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.slf4j.LoggerFactory;

/**
 * The updater's local service and the program's client of it: updates the updater has staged reach
 * the program as a system message that asks for a restart.
 */
class UpdaterChannelTest
{
    @Test
    void stagedUpdatesPromptARestart() throws Exception
    {
        try (ServerSocket free = new ServerSocket(0))
        {
            // The service's first port is a port just found free; the socket is closed before the
            // service starts so the port can be bound again.
            System.setProperty(UpdaterService.UPDATER_SERVICE_FIRST_PORT_VM_ARG, Integer.toString(free.getLocalPort()));
        }
        System.setProperty(UpdaterServiceClient.UPDATER_SERVICE_PORT_SEARCH_DEPTH_PATTERN_VM_ARG, "0");
        System.setProperty(UpdaterServiceClient.CONNECT_UPDATER_SERVICE_VM_ARG, "true");
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        EventRegistry.addListener("ServerMessage", new EREventListener(this)
        {
            public void doEvent(EventObject event)
            {
                messages.add(((ServerMessageEvent) event).getMessage());
            }
        });

        new UpdaterService().startService();
        UpdaterServiceClient.startUpdaterServiceClient(UpdaterEventManager.getInstance());
        // Polls every 100 ms up to 200 times, so about 20 seconds at most before the assertion
        // below.
        for (int i = 0; i < 200 && !UpdaterServiceClient.isUpdaterServiceAvailable(); i++)
        {
            Thread.sleep(100);
        }
        assertTrue(UpdaterServiceClient.isUpdaterServiceAvailable());

        // The version text given here must come back inside the message.
        new UpdateMessageSender((Logger) LoggerFactory.getLogger(UpdaterChannelTest.class), false).updatesStaged("Rentazo 2026.12.14.1");
        String message = messages.poll(20, TimeUnit.SECONDS);
        assertTrue(message.startsWith("Software Update Available"), message);
        assertTrue(message.contains("Rentazo 2026.12.14.1") && message.contains("restart the application"), message);
    }
}
