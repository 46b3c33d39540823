package com.rentazo.updater;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.rentazo.updater.stubserver.UpdateServer;
import com.rentazo.updater.util.XMLUtil;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * One update pass, started as the updater's program starts one (-DforcePerformUpdate), against the
 * stand-in server: lib/widget.jar changed on the server, lib/same.jar didn't.
 */
class UpdatePassTest
{
    @TempDir
    static Path dir;
    static TestInstall install;
    static UpdateServer server;

    @BeforeAll
    @Timeout(120)
    static void runUpdatePass() throws Exception
    {
        install = new TestInstall(dir).withRelease("Rentazo");
        server = install.startServer();
        install.withStartupFile(server.getPort(), "americas");
        System.setProperty("forcePerformUpdate", "true");
        install.startUpdater();
    }

    @AfterAll
    static void stopServer() throws Exception
    {
        server.close();
    }

    /**
     * The check finds the changed file: the staged version file takes its new version, and only
     * that file is fetched.
     */
    @Test
    void checkFindsTheChangedFile() throws Exception
    {
        Document staged = XMLUtil.parseXMLFile(install.updateFolder().resolve("release").resolve("version.xml"));
        Map<String, String> versions = new HashMap<>();
        NodeList products = staged.getElementsByTagName("product");
        for (int i = 0; i < products.getLength(); i++)
        {
            Element product = (Element) products.item(i);
            versions.put(product.getElementsByTagName("filename").item(0).getTextContent(),
                         product.getElementsByTagName("version").item(0).getTextContent());
        }
        assertEquals("2.0", versions.get("lib/widget.jar"));
        assertEquals("1.0", versions.get("lib/same.jar"));
        assertNull(install.findUpdateFile(f -> f.endsWith("same.jar.dld")));
    }

    /**
     * The download is staged whole, and the install script moves it into the release; the
     * release's own commands in it put the new file in place.
     */
    @Test
    void changedFileIsDownloadedAndStagedForTheInstallScript() throws Exception
    {
        byte[] served = Files.readAllBytes(install.served.resolve("lib/widget.jar"));
        Path downloaded = install.findUpdateFile(f -> f.endsWith("widget.jar.dld"));
        assertNotNull(downloaded);
        assertArrayEquals(served, Files.readAllBytes(downloaded));

        Path script = install.findUpdateFile(f -> f.getFileName().toString().matches("update_.*\\.sh"));
        assertTrue(Files.readString(script).contains("mv '" + downloaded + "' '" + install.release.resolve("lib/widget.jar") + "'"));

        Path releaseCommands = install.findUpdateFile(f -> f.endsWith("script_release.txt"));
        new ProcessBuilder("bash", releaseCommands.toString()).start().waitFor();
        assertArrayEquals(served, Files.readAllBytes(install.release.resolve("lib/widget.jar")));
    }
}
