package com.rentazo.updater;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Judges whether a jar is still as its signer made it. Every entry is read through a verifying
 * JarFile, which throws SecurityException when an entry no longer matches its signed digest. An
 * entry that has no signer while others have one, or a different signer from the rest, was added
 * or replaced after signing, and so was an entry the signed manifest lists but the jar lacks.
 */
public class JarTamperVerifier
{
    private static Logger log = LoggerFactory.getLogger(JarTamperVerifier.class);

    /**
     * valid: signed, every entry by the same signer and unaltered. notSigned: no signature at all.
     * tampered: signed, but altered since. error: the jar could not be read. ide: a development
     * build with no jar to judge; validateJar, which is always handed a jar, never gives it.
     */
    public enum validationState
    {
        valid, notSigned, tampered, error, ide
    }

    public static validationState validateJar(Path jarPath)
    {
        validationState state;
        try (JarFile jarFile = new JarFile(jarPath.toFile(), true))
        {
            state = verify(jarFile);
        }
        catch (SecurityException e)
        {
            log.error("Jar " + jarPath + " failed signature verification: " + e.getLocalizedMessage());
            state = validationState.tampered;
        }
        catch (IOException e)
        {
            log.error("Unable to verify jar " + jarPath + ": " + e.getLocalizedMessage());
            state = validationState.error;
        }
        return state;
    }

    private static validationState verify(JarFile jarFile) throws IOException
    {
        byte[] buffer = new byte[8192];
        Set<Certificate> signers = null;
        boolean hasSignatureFile = false;
        boolean hasUnsignedEntry = false;

        Enumeration<JarEntry> entries = jarFile.entries();
        while (entries.hasMoreElements())
        {
            JarEntry entry = entries.nextElement();
            // the certificates of an entry are known only once it has been read to its end
            try (InputStream in = jarFile.getInputStream(entry))
            {
                while (in.read(buffer) != -1)
                {
                    // read through for verification
                }
            }
            String name = entry.getName().toUpperCase();
            if (entry.isDirectory() || isSignatureRelated(name))
            {
                hasSignatureFile |= name.endsWith(".SF");
                continue;
            }
            Certificate[] certificates = entry.getCertificates();
            if (certificates == null || certificates.length == 0)
            {
                hasUnsignedEntry = true;
            }
            else if (signers == null)
            {
                signers = new HashSet<>(Arrays.asList(certificates));
            }
            else if (!signers.equals(new HashSet<>(Arrays.asList(certificates))))
            {
                return validationState.tampered;
            }
        }

        if (signers == null)
        {
            // signature files without a single signed entry: every entry was replaced
            return hasSignatureFile ? validationState.tampered : validationState.notSigned;
        }
        if (hasUnsignedEntry || !hasEverySignedEntry(jarFile))
        {
            return validationState.tampered;
        }
        return validationState.valid;
    }

    // the manifest holds a digest for every signed entry; one that is gone was removed after signing
    private static boolean hasEverySignedEntry(JarFile jarFile) throws IOException
    {
        Manifest manifest = jarFile.getManifest();
        if (manifest != null)
        {
            for (Map.Entry<String, Attributes> section : manifest.getEntries().entrySet())
            {
                boolean hasDigest = section.getValue().keySet().stream()
                        .anyMatch(key -> key.toString().toUpperCase().endsWith("-DIGEST"));
                if (hasDigest && jarFile.getEntry(section.getKey()) == null)
                {
                    return false;
                }
            }
        }
        return true;
    }

    // the manifest and the signature block files themselves are not signed
    private static boolean isSignatureRelated(String upperCaseName)
    {
        if (!upperCaseName.startsWith("META-INF/") || upperCaseName.indexOf('/', "META-INF/".length()) >= 0)
        {
            return false;
        }
        String fileName = upperCaseName.substring("META-INF/".length());
        return fileName.equals("MANIFEST.MF") || fileName.startsWith("SIG-") || fileName.endsWith(".SF")
                || fileName.endsWith(".RSA") || fileName.endsWith(".DSA") || fileName.endsWith(".EC");
    }
}
