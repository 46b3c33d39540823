package com.rentazo.updater;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Version lookups for the files of an installation: jar manifests, the running JVM and the
 * versioned cacerts file that the update script copies into jre/lib/security.
 */
public class Util
{
    private static Logger log = LoggerFactory.getLogger(Util.class);

    private static final String CACERT_PREFIX = "cacerts-";
    // the dotted number that follows a dash in a file name: "cacerts-2024.2" gives "2024.2"
    private static final Pattern FILENAME_VERSION = Pattern.compile("-(\\d+(\\.\\d+)*)");

    /**
     * The build version of a jar: its Implementation-Version, else its Specification-Version. Null
     * when the jar is missing, unreadable or names neither.
     */
    public static String getJarVersion(Path jarPath)
    {
        String version = getManifestValue(jarPath, Attributes.Name.IMPLEMENTATION_VERSION);
        return (version != null) ? version : getJarVersion_FullSpec(jarPath);
    }

    /**
     * The whole Specification-Version of a jar, e.g. "2026.4.1.1". Null when there is none.
     */
    public static String getJarVersion_FullSpec(Path jarPath)
    {
        return getManifestValue(jarPath, Attributes.Name.SPECIFICATION_VERSION);
    }

    /**
     * The package a jar was built for, from the "Package" manifest attribute. Null when absent.
     */
    public static String getJarPackageName(Path jarPath)
    {
        return getManifestValue(jarPath, new Attributes.Name("Package"));
    }

    /**
     * The version recorded for a file in version.xml: a jar's manifest version, else the version
     * in the file's name ("jacob-1.18.dll" gives "1.18"). Null when neither is known.
     */
    public static String getJarVersionUsedByTheInstaller(Path filePath)
    {
        String version = null;
        String fileName = filePath.getFileName().toString();
        if (fileName.toLowerCase().endsWith(".jar"))
        {
            version = getJarVersion(filePath);
        }
        return (version != null) ? version : parseVersionFromFilename(fileName);
    }

    public static String getJVMVersion()
    {
        return System.getProperty("java.version");
    }

    public static boolean hasCacertVersionFile(Path executionPath)
    {
        return getCacertVersionFile(executionPath) != null;
    }

    /**
     * The name of the newest "cacerts-<version>" file in the installation's jre/lib/security
     * folder, or null when there is none.
     */
    public static String getCacertVersionFile(Path executionPath)
    {
        String newest = null;
        Path securityPath = executionPath.resolve("jre").resolve("lib").resolve("security");
        if (Files.isDirectory(securityPath))
        {
            try (DirectoryStream<Path> files = Files.newDirectoryStream(securityPath, CACERT_PREFIX + "*"))
            {
                for (Path file : files)
                {
                    String name = file.getFileName().toString();
                    String version = parseVersionFromFilename(name);
                    if (version != null && (newest == null || compareVersions(version, parseVersionFromFilename(newest)) > 0))
                    {
                        newest = name;
                    }
                }
            }
            catch (IOException e)
            {
                log.error(e.getLocalizedMessage(), e);
            }
        }
        return newest;
    }

    /**
     * The last dotted number that follows a dash in a file name, or null when the name holds none.
     */
    public static String parseVersionFromFilename(String fileName)
    {
        String version = null;
        Matcher matcher = FILENAME_VERSION.matcher(fileName);
        while (matcher.find())
        {
            version = matcher.group(1);
        }
        return version;
    }

    private static int compareVersions(String first, String second)
    {
        String[] firstParts = first.split("\\.");
        String[] secondParts = second.split("\\.");
        for (int i = 0; i < Math.max(firstParts.length, secondParts.length); i++)
        {
            long a = (i < firstParts.length) ? Long.parseLong(firstParts[i]) : 0;
            long b = (i < secondParts.length) ? Long.parseLong(secondParts[i]) : 0;
            if (a != b)
            {
                return Long.compare(a, b);
            }
        }
        return 0;
    }

    private static String getManifestValue(Path jarPath, Attributes.Name name)
    {
        String value = null;
        if (jarPath != null && Files.isRegularFile(jarPath))
        {
            try (JarFile jarFile = new JarFile(jarPath.toFile(), false))
            {
                Manifest manifest = jarFile.getManifest();
                if (manifest != null)
                {
                    value = manifest.getMainAttributes().getValue(name);
                }
            }
            catch (IOException e)
            {
                log.error("Unable to read the manifest of " + jarPath + ": " + e.getLocalizedMessage());
            }
        }
        return value;
    }
}
