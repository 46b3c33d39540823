/*
 * Part of the stand-in for the order-entry server (see OrderServer): the server side of the SRP
 * password check the client's logon runs.
 */
package com.rentazo.stubserver.oe;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The server side of SRP (RFC 2945, SHA-1, k = 1), the counterpart of the client's
 * security.srp.SRPClient: the server knows the user's password and salt, sends N, g and s, takes
 * the client's A, answers B = v + g^b, checks the client's proof M1 and answers its own proof M2.
 * Numbers cross as unsigned big-endian bytes without leading zeros.
 */
final class SrpVerifier
{
    /** The 1024-bit group of RFC 5054, appendix A. */
    private static final BigInteger N = new BigInteger("EEAF0AB9ADB38DD69C33F80AFA8FC5E86072618775FF3C0B9EA2314C"
            + "9C256576D674DF7496EA81D3383B4813D692C6E0E0D5D8E250B98BE48E495C1D6089DAD15DC7D7B46154D6B6CE8EF4AD69B15D4982559B29"
            + "7BCF1885C529F566660E57EC68EDBC3C05726CC02FD4CBF4976EAA9AFD5138FE8376435B9FC61D2FC0EB06E3", 16);
    private static final BigInteger G = BigInteger.TWO;
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String user;
    private byte[] salt = new byte[16];
    private final BigInteger v;
    private final BigInteger b;
    private final BigInteger B;
    private byte[] K;
    private byte[] M1;
    private BigInteger A;

    SrpVerifier(String user, String password)
    {
        this.user = user;
        RANDOM.nextBytes(salt);
        v = new BigInteger(1, verifier(password));
        BigInteger secret;
        BigInteger pub;
        do
        {
            secret = new BigInteger(256, RANDOM);
            pub = v.add(G.modPow(secret, N)).mod(N);
        }
        while (secret.signum() == 0 || pub.signum() == 0);
        b = secret;
        B = pub;
    }

    byte[] modulus()
    {
        return bytes(N);
    }

    byte[] generator()
    {
        return bytes(G);
    }

    byte[] salt()
    {
        return salt.clone();
    }

    /**
     * @return the verifier of a password with the salt the client holds: this logon's, or the one
     *         its last password change sent (see setSalt)
     */
    byte[] verifier(String password)
    {
        BigInteger x = new BigInteger(1, sha1(salt, sha1((user + ":" + password).getBytes(StandardCharsets.UTF_8))));
        return bytes(G.modPow(x, N));
    }

    void setSalt(byte[] salt)
    {
        this.salt = salt;
    }

    /** @return the session key, from which the client makes its cipher, once A was taken */
    byte[] sessionKey()
    {
        return K;
    }

    /**
     * Takes the client's A and gives B.
     *
     * @return B, or null when A is 0 mod N, which a fair client never sends
     */
    byte[] exchange(byte[] clientExponential)
    {
        A = new BigInteger(1, clientExponential);
        if (A.mod(N).signum() == 0)
        {
            return null;
        }
        BigInteger u = new BigInteger(1, Arrays.copyOf(sha1(bytes(B)), 4));
        BigInteger S = A.multiply(v.modPow(u, N)).modPow(b, N);
        K = interleave(bytes(S));
        byte[] hN = sha1(bytes(N));
        byte[] hg = sha1(bytes(G));
        for (int i = 0; i < hN.length; i++)
        {
            hN[i] ^= hg[i];
        }
        M1 = sha1(hN, sha1(user.getBytes(StandardCharsets.UTF_8)), salt, bytes(A), bytes(B), K);
        return bytes(B);
    }

    /**
     * @return the server's proof when the client's proof shows it knows the password, else null
     */
    byte[] verify(byte[] clientEvidence)
    {
        if (M1 == null || clientEvidence == null || !MessageDigest.isEqual(M1, clientEvidence))
        {
            return null;
        }
        return sha1(bytes(A), M1, K);
    }

    private static byte[] interleave(byte[] s)
    {
        int offset = s.length % 2;
        int half = (s.length - offset) / 2;
        byte[] even = new byte[half];
        byte[] odd = new byte[half];
        for (int i = 0; i < half; i++)
        {
            even[i] = s[offset + 2 * i];
            odd[i] = s[offset + 2 * i + 1];
        }
        byte[] g = sha1(even);
        byte[] h = sha1(odd);
        byte[] k = new byte[g.length * 2];
        for (int i = 0; i < g.length; i++)
        {
            k[2 * i] = g[i];
            k[2 * i + 1] = h[i];
        }
        return k;
    }

    private static byte[] bytes(BigInteger n)
    {
        byte[] b = n.toByteArray();
        int start = 0;
        while (start < b.length - 1 && b[start] == 0)
        {
            start++;
        }
        return Arrays.copyOfRange(b, start, b.length);
    }

    private static byte[] sha1(byte[]... parts)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            for (byte[] part : parts)
            {
                md.update(part);
            }
            return md.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException("SHA-1 is not available", e);
        }
    }
}
