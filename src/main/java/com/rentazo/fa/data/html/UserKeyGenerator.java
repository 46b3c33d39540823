package com.rentazo.fa.data.html;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.bind.DatatypeConverter;

/**
 * Generates the key for the user using the username and domain name.
 * 
 */
public class UserKeyGenerator {

    private UserKeyGenerator() {
        throw new IllegalStateException("Utility class - do not instantiate");
    }

    /**
     * Returns a hashed string of the users username and domainname, or null if
     * username and/or domainname were not set.
     * 
     * @param username
     *            username from authentication.
     * @param domainname
     *            domainname from authentication.
     * @return String key.
     */
    public static String generateUserKey(final String username, final String domainname) {
        // A null in either argument gives null, but empty strings are still hashed.
        if ((username == null) || (domainname == null)) {
            return null;
        }
        // There is no separator between the two parts, so "ab" + "c" and "a" + "bc" produce the
        // same key.
        final String originalString = username + domainname;
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-512");
            final byte[] encodedhash = digest.digest(originalString.getBytes(StandardCharsets.UTF_8));

            // The 64-byte digest becomes 128 uppercase hex characters.
            return DatatypeConverter.printHexBinary(encodedhash);
        } catch (IllegalArgumentException | NoSuchAlgorithmException e) {
            // We should never hit this exception with this hardcoded digest
            // algorithm. If we do, indicates something has gone wrong
            // somewhere earlier than this.
        }

        // Reached only when the catch block ran.
        return null;

    }

}
