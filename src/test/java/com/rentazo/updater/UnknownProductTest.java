package com.rentazo.updater;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.updater.stubserver.UpdateServer;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * A release of a package the update server doesn't carry: the server answers that the service is
 * not found, and the updater reports it.
 */
class UnknownProductTest
{
    @TempDir
    Path dir;

    @Test
    @Timeout(60)
    void unknownProductIsReportedAsUpdateServiceNotFound() throws Exception
    {
        TestInstall install = new TestInstall(dir).withRelease("RentazoGold");
        try (UpdateServer server = install.startServer())
        {
            install.withStartupFile(server.getPort(), "americas");
            System.setProperty("forcePerformUpdate", "true");
            install.startUpdaterInBackground();

            assertTrue(TestInstall.waitFor(() -> log(install).contains("Update service not found"), 30000));
        }
    }

    private static String log(TestInstall install)
    {
        try
        {
            return install.log();
        }
        catch (Exception e)
        {
            return "";
        }
    }
}
