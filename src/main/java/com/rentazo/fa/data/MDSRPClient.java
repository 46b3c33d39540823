package com.rentazo.fa.data;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.agreement.srp.SRP6StandardGroups;
import org.bouncycastle.crypto.agreement.srp.SRP6Util;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.params.SRP6GroupParameters;
import org.bouncycastle.util.BigIntegers;

/**
 * The client side of the SRP-6a proof of the password of a login (the 2048-bit group of RFC 5054,
 * SHA-256): the client sends its public value, the server answers with the salt and its public
 * value, and the client answers with the evidence that it knows the password, which is never
 * sent.
 */
public class MDSRPClient
{
    private static final SRP6GroupParameters GROUP = SRP6StandardGroups.rfc5054_2048;

    private final Digest digest = new SHA256Digest();
    private final byte[] identity;
    private final byte[] password;
    private final BigInteger a;
    private final BigInteger publicA;
    private byte[] salt;
    private BigInteger publicB;

    public MDSRPClient(MDUsernamePasswordCredentials inCredentials)
    {
        identity = (inCredentials.getUsername() + '@' + inCredentials.getDomain()).getBytes(StandardCharsets.UTF_8);
        password = inCredentials.getPassword().getBytes(StandardCharsets.UTF_8);
        a = SRP6Util.generatePrivateValue(digest, GROUP.getN(), GROUP.getG(), new SecureRandom());
        publicA = GROUP.getG().modPow(a, GROUP.getN());
    }

    /**
     * The client's public value A.
     */
    public byte[] getExponential()
    {
        return BigIntegers.asUnsignedByteArray(publicA);
    }

    public void salt(byte[] inSalt)
    {
        salt = inSalt;
    }

    /**
     * Takes the server's public value B.
     */
    public void sessionKey(byte[] inServerPublicValue)
    {
        publicB = new BigInteger(1, inServerPublicValue);
    }

    /**
     * The evidence M1 that the client knows the password.
     *
     * @throws IllegalStateException before the salt and the server's value have come, or when
     *         the server's value is invalid
     */
    public byte[] response()
    {
        if (salt == null || publicB == null)
        {
            throw new IllegalStateException("The server's salt and public value have not come");
        }
        try
        {
            BigInteger n = GROUP.getN();
            BigInteger g = GROUP.getG();
            BigInteger b = SRP6Util.validatePublicValue(n, publicB);
            BigInteger x = SRP6Util.calculateX(digest, n, salt, identity, password);
            BigInteger k = SRP6Util.calculateK(digest, n, g);
            BigInteger u = SRP6Util.calculateU(digest, n, publicA, b);
            BigInteger secret = b.subtract(g.modPow(x, n).multiply(k).mod(n)).mod(n).modPow(u.multiply(x).add(a), n);
            return BigIntegers.asUnsignedByteArray(SRP6Util.calculateM1(digest, n, publicA, b, secret));
        }
        catch (org.bouncycastle.crypto.CryptoException e)
        {
            throw new IllegalStateException("Invalid public value from the server", e);
        }
    }
}
