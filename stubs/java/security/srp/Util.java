/*
 * Stand-in for security.srp.Util (a helper of the SRP client library that SRPClient stands in
 * for), written for this project from its callers.
 */
package security.srp;

import java.security.MessageDigest;

/**
 * Helpers for the values SRP exchanges.
 */
public final class Util
{
    private Util()
    {
    }

    /**
     * @return true when both values hold the same bytes; the comparison takes the same time
     *         wherever they differ
     */
    public static boolean matches(byte[] a, byte[] b)
    {
        if (a == null || b == null)
        {
            return a == b;
        }
        return MessageDigest.isEqual(a, b);
    }
}
