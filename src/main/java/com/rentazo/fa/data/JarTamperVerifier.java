package com.rentazo.fa.data;

import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.CodeSource;

/**
 * Checks, at start-up, the jar the program runs from, through the updater's own check
 * (com.rentazo.updater.JarTamperVerifier). A jar altered since it was signed throws a
 * SecurityException; an unsigned or unreadable jar, or a program not run from a jar at all, is
 * reported as not verified, with the reason.
 */
public class JarTamperVerifier
{
    public static class VerificationResult
    {
        private final boolean verified;
        private final String warning;

        VerificationResult(boolean verified, String warning)
        {
            this.verified = verified;
            this.warning = warning;
        }

        public boolean isVerified()
        {
            return verified;
        }

        public String getWarning()
        {
            return warning;
        }
    }

    public static VerificationResult verifyJarSignedAndUntampered() throws URISyntaxException
    {
        CodeSource source = JarTamperVerifier.class.getProtectionDomain().getCodeSource();
        Path location = (source == null) ? null : Paths.get(source.getLocation().toURI());
        if (location == null || !Files.isRegularFile(location))
        {
            return new VerificationResult(false, "the program is not running from a jar: " + location);
        }
        switch (com.rentazo.updater.JarTamperVerifier.validateJar(location))
        {
            case valid:
                return new VerificationResult(true, null);
            case tampered:
                throw new SecurityException("the jar " + location + " was altered after it was signed");
            case notSigned:
                return new VerificationResult(false, "the jar " + location + " is not signed");
            default:
                return new VerificationResult(false, "the jar " + location + " could not be verified");
        }
    }
}
