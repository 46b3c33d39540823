/*
 * Builds a release folder holding two manifest-only jars, has XMLUtil write the release's version
 * file, then reads each product's filename and version from it. The home and execution folders
 * point into the temporary folder for the run. The finally block restores user.home and clears the
 * execution folder even when a step throws.
 */
package com.rentazo.updater.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class XMLUtilTest
{
    @TempDir
    Path tempDir;

    /**
     * The version.xml an update pass sends lists each installed jar with its version; rentazo.jar,
     * unsigned here, fails the integrity check and is listed as 1.1.1 so that it is replaced.
     */
    @Test
    void versionFileListsJarsAndMarksUnverifiedRentazoJar() throws Exception
    {
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", tempDir.resolve("home").toString());
        SystemUtil.setExecutionFolder(tempDir.resolve("install").toString());
        Document doc;
        try
        {
            Path release = SystemUtil.getExecutionPath(SystemUtil.RELEASE);
            // The helper's expected 3.2.1 comes from its Implementation-Version. rentazo.jar's
            // 2026.4.1.1 is not expected back, because the unsigned jar is listed as 1.1.1.
            writeJar(release.resolve("rentazo.jar"), Attributes.Name.SPECIFICATION_VERSION, "2026.4.1.1");
            writeJar(release.resolve("lib").resolve("helper.jar"), Attributes.Name.IMPLEMENTATION_VERSION, "3.2.1");

            XMLUtil.createDefaultVersionFile(SystemUtil.RELEASE, true);
            doc = XMLUtil.parseXMLFile(SystemUtil.getCurrentVersionFile(SystemUtil.RELEASE));
        }
        finally
        {
            System.setProperty("user.home", userHome);
            SystemUtil.setExecutionFolder(null);
        }

        // Maps filename to version text, taking the first filename and version child of each
        // product element; a repeated filename keeps the last one.
        Map<String, String> versions = new HashMap<>();
        NodeList products = doc.getElementsByTagName("product");
        for (int i = 0; i < products.getLength(); i++)
        {
            Element product = (Element) products.item(i);
            versions.put(product.getElementsByTagName("filename").item(0).getTextContent(),
                         product.getElementsByTagName("version").item(0).getTextContent());
        }
        assertEquals("1.1.1", versions.get("rentazo.jar"));
        assertEquals("3.2.1", versions.get("lib/helper.jar"));
    }

    /**
     * Writes a jar with a manifest and no entries. Manifest-Version is set because a Manifest
     * without it writes no main attributes, which would drop the version.
     */
    private static void writeJar(Path jar, Attributes.Name versionKey, String version) throws IOException
    {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(versionKey, version);
        Files.createDirectories(jar.getParent());
        try (OutputStream out = Files.newOutputStream(jar); JarOutputStream jarOut = new JarOutputStream(out, manifest))
        {
            jarOut.finish();
        }
    }
}
