package com.rentazo.updater;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.rentazo.event.EREventListener;
import com.rentazo.event.EventRegistry;
import com.rentazo.event.ServerMessageEvent;
import com.rentazo.fa.data.updater.UpdaterServiceClient;
import com.rentazo.fa.event.UpdaterEventManager;
import com.rentazo.updater.stubserver.UpdateServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.EventObject;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Help > Check for Updates: the trading program asks the running updater, which asks the
 * stand-in update server, and the answer comes back as a system message.
 */
class CheckForUpdatesTest
{
    @TempDir
    static Path dir;

    /**
     * The updater has made its pass at start; with nothing new on the server since, the check
     * answers that the software is up to date.
     */
    @Test
    @Timeout(120)
    void checkWithNothingNewAnswersUpToDate() throws Exception
    {
        TestInstall install = new TestInstall(dir).withRelease("Rentazo");
        Files.copy(install.release.resolve("lib/widget.jar"), install.served.resolve("lib/widget.jar"),
            StandardCopyOption.REPLACE_EXISTING);
        try (ServerSocket free = new ServerSocket(0))
        {
            System.setProperty("updater.service.first.port", Integer.toString(free.getLocalPort()));
        }
        BlockingQueue<String> messages = new LinkedBlockingQueue<>();
        EventRegistry.addListener("ServerMessage", new EREventListener(this)
        {
            @Override
            public void doEvent(EventObject event)
            {
                messages.add(((ServerMessageEvent) event).getMessage());
            }
        });
        try (UpdateServer server = install.startServer())
        {
            install.withStartupFile(server.getPort(), "americas");
            System.setProperty("forcePerformUpdate", "true");
            install.startUpdater();

            System.setProperty(UpdaterServiceClient.CONNECT_UPDATER_SERVICE_VM_ARG, "true");
            UpdaterServiceClient.startUpdaterServiceClient(UpdaterEventManager.getInstance());
            TestInstall.waitFor(UpdaterServiceClient::isUpdaterServiceAvailable, 30000);
            UpdaterEventManager.getInstance().sendCheckForSoftwareUpdatesNow();
            assertEquals("Your software is up-to-date.", messages.poll(60, TimeUnit.SECONDS));
        }
    }
}
