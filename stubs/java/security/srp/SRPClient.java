/*
 * Stand-in for security.srp.SRPClient (an SRP client library served by no registry), written
 * for this project from its callers.
 */
package security.srp;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * The client side of SRP password authentication (RFC 2945, SHA-1), computed with BigInteger.
 * N is the modulus and g the generator the server sends, s the user's salt, U the user name and
 * p the password; H is SHA-1, and numbers are hashed as their big-endian bytes without leading
 * zeros.
 *
 * <pre>
 * x = H(s | H(U | ":" | p))          verifier v = g^x mod N
 * A = g^a mod N, a random             u = first 32 bits of H(B)
 * S = (B - g^x)^(a + u*x) mod N       K = SHA_Interleave(S)
 * M = H(H(N) xor H(g) | H(U) | s | A | B | K)   server proof = H(A | M | K)
 * </pre>
 *
 * Order of use: {@link #generateExponential()} gives A for the server; once the password is given
 * ({@link #inputPassword(byte[])}), {@link #sessionKey(byte[])} takes the server's B and gives K,
 * {@link #response()} gives M, and {@link #verify(byte[])} checks the server's proof. Every value
 * crosses as unsigned big-endian bytes.
 */
public class SRPClient
{
    private static final SecureRandom RANDOM = new SecureRandom();

    private final String user;
    private final BigInteger N;
    private final BigInteger g;
    private final byte[] salt;

    private BigInteger x;
    private BigInteger a;
    private BigInteger A;
    private BigInteger B;
    private byte[] K;
    private byte[] M;

    /**
     * @param user the user name
     * @param modulus N, unsigned big-endian bytes
     * @param generator g, unsigned big-endian bytes
     * @param salt the user's salt
     */
    public SRPClient(String user, byte[] modulus, byte[] generator, byte[] salt)
    {
        this.user = user;
        this.N = new BigInteger(1, modulus);
        this.g = new BigInteger(1, generator);
        this.salt = salt.clone();
    }

    /** Takes the password, from which x = H(s | H(U | ":" | p)) is computed. */
    public void inputPassword(byte[] password)
    {
        MessageDigest inner = sha1();
        inner.update(user.getBytes(StandardCharsets.UTF_8));
        inner.update((byte) ':');
        inner.update(password);
        MessageDigest outer = sha1();
        outer.update(salt);
        outer.update(inner.digest());
        x = new BigInteger(1, outer.digest());
    }

    /** The password verifier v = g^x mod N that the server stores for the user. */
    public byte[] verifier()
    {
        requirePassword();
        return bytes(g.modPow(x, N));
    }

    /** Picks the secret a and returns the public A = g^a mod N to send to the server. */
    public byte[] generateExponential()
    {
        do
        {
            a = new BigInteger(Math.max(256, N.bitLength()), RANDOM).mod(N);
            A = g.modPow(a, N);
        }
        while (a.signum() == 0 || A.compareTo(BigInteger.ONE) <= 0);
        K = null;
        M = null;
        return bytes(A);
    }

    /**
     * Takes the server's public B and returns the session key K.
     *
     * @throws IllegalStateException if A or the password is missing
     * @throws IllegalArgumentException if B is 0 mod N or gives u = 0, which would give a key an
     *             eavesdropper could know
     */
    public byte[] sessionKey(byte[] serverExponential)
    {
        requirePassword();
        if (A == null)
        {
            throw new IllegalStateException("SRP: generateExponential() must come before the session key");
        }
        B = new BigInteger(1, serverExponential);
        if (B.mod(N).signum() == 0)
        {
            throw new IllegalArgumentException("SRP: the server's B is 0 mod N");
        }
        byte[] hB = sha1(bytes(B));
        BigInteger u = new BigInteger(1, Arrays.copyOf(hB, 4));
        if (u.signum() == 0)
        {
            throw new IllegalArgumentException("SRP: u is 0");
        }
        BigInteger base = B.subtract(g.modPow(x, N)).mod(N);
        BigInteger S = base.modPow(a.add(u.multiply(x)), N);
        K = interleave(bytes(S));
        M = null;
        return K.clone();
    }

    /** The session key K computed by {@link #sessionKey(byte[])}. */
    public byte[] sessionKey()
    {
        requireKey();
        return K.clone();
    }

    /** The client's proof M = H(H(N) xor H(g) | H(U) | s | A | B | K). */
    public byte[] response()
    {
        requireKey();
        if (M == null)
        {
            byte[] hN = sha1(bytes(N));
            byte[] hg = sha1(bytes(g));
            for (int i = 0; i < hN.length; i++)
            {
                hN[i] ^= hg[i];
            }
            MessageDigest md = sha1();
            md.update(hN);
            md.update(sha1(user.getBytes(StandardCharsets.UTF_8)));
            md.update(salt);
            md.update(bytes(A));
            md.update(bytes(B));
            md.update(K);
            M = md.digest();
        }
        return M.clone();
    }

    /** True when the server's proof equals H(A | M | K), that is when the server knows the verifier. */
    public boolean verify(byte[] serverEvidence)
    {
        requireKey();
        MessageDigest md = sha1();
        md.update(bytes(A));
        md.update(response());
        md.update(K);
        return serverEvidence != null && MessageDigest.isEqual(md.digest(), serverEvidence);
    }

    /** SHA_Interleave of RFC 2945: the even and the odd bytes of S hashed apart and interleaved. */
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
        byte[] G = sha1(even);
        byte[] H = sha1(odd);
        byte[] k = new byte[G.length * 2];
        for (int i = 0; i < G.length; i++)
        {
            k[2 * i] = G[i];
            k[2 * i + 1] = H[i];
        }
        return k;
    }

    private void requirePassword()
    {
        if (x == null)
        {
            throw new IllegalStateException("SRP: inputPassword() has not been called");
        }
    }

    private void requireKey()
    {
        if (K == null)
        {
            throw new IllegalStateException("SRP: the session key has not been computed");
        }
    }

    /** Unsigned big-endian bytes without leading zeros. */
    private static byte[] bytes(BigInteger n)
    {
        byte[] b = n.toByteArray();
        int start = 0;
        while (start < b.length - 1 && b[start] == 0)
        {
            start++;
        }
        return start == 0 ? b : Arrays.copyOfRange(b, start, b.length);
    }

    private static byte[] sha1(byte[] data)
    {
        return sha1().digest(data);
    }

    private static MessageDigest sha1()
    {
        try
        {
            return MessageDigest.getInstance("SHA-1");
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException("SHA-1 is not available", e);
        }
    }
}
