/*
 * Performs a Diffie-Hellman key exchange through the Bouncy Castle provider over a fixed modulus
 * and generator, and turns the shared secret into a short hashed key. The static factory builds a
 * key pair and a KeyAgreement already initialized with the private key. The caller sends
 * getPublicKeyData to the peer and passes the peer's bytes to setOppositePublicKey, which
 * completes the agreement and stores the hashed secret for getKey. So getKey stays null until
 * setOppositePublicKey has succeeded. Failures are printed and turned into null results rather
 * than thrown.
 */
package com.rentazo.fa.data.oe;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;

import javax.crypto.KeyAgreement;
import javax.crypto.interfaces.DHPrivateKey;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;

import org.bouncycastle.jcajce.provider.asymmetric.dh.BCDHPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class DHKeys {
    /**
     * Passed as the third DHParameterSpec argument, which is the bit length of the random private
     * exponent, not the size of the modulus.
     */
    private static final int KEY_SIZE = 3072;

    /**
     * Big-endian modulus bytes; Java bytes are signed, so both uses read them with BigInteger(1,
     * ...) to keep the value positive.
     */
    private static final byte[] MODULUS = new byte[]{-26, -96, 75, -55, -64, -103, -30, -105, 38, 57, 50, -25, 27, 90,
            -114, 10, 40, -122, -36, 29, -44, -6, 21, -46, 57, -48, -31, -111, 38, 30, -124, 74, -113, -20, -84, 105,
            -45, -99, -109, -92, -31, 69, 59, -98, 9, 123, 39, -66, 74, 2, -97, -53, -120, -72, 56, 47, -13, 8, -102,
            98, 100, -67, -75, 43, 92, -61, 92, 48, 64, -55, 122, -92, -29, -109, 76, 58, 93, -123, 36, 9, 17, 35, -76,
            98, -77, 33, -69, 66, -41, 22, -102, -114, 35, 59, 42, 109, 32, 60, -14, 66, 81, -62, 103, 50, -12, 87, -62,
            87, 107, 35, 54, 14, -82, 78, 51, 3, -20, -92, 13, 122, -32, 43, 50, 64, -90, 96, 82, 110, 62, 122, 127, -62,
            -24, 91, -63, -121, 69, -35, -90, -30, 117, 34, 53, -80, -36, -5, 117, -77, -27, 32, -78, 20, -20, 12, -31,
            10, -33, -27, 6, -62, 47, -31, 61, -75, 93, 10, 63, 91, -45, -16, -17, -15, 53, -13, 40, -79, -61, 102, 16,
            -53, 84, -83, -60, -36, 67, 94, 103, 109, 12, 67, 85, 87, -71, -115, -104, 63, 89, 72, -63, -91, -15, -28,
            41, 63, -35, 74, -102, 11, -61, 116, -126, 105, 69, -94, -81, -55, -69, -121, 117, 22, 89, -23, -47, 94,
            -115, 11, 66, -9, -47, -84, -105, -42, -93, -23, 22, -43, -90, 71, -19, -94, 120, 124, -115, 9, 34, -86,
            -10, -51, -22, -107, -98, 10, -59, -115, -120, -53, 17, -23, -100, 122, -3, 66, -49, 42, 44, -23, -27, -6,
            -116, -41, 28, 11, -48, -99, -86, 35, -69, 74, -76, -117, 103, -53, 39, 33, 104, 27, 73, -32, -55, -107, -24,
            69, 78, -53, 50, -50, 93, 97, -53, 11, -111, -38, -43, -8, 41, -31, -55, -38, 100, -39, 74, 127, -120, 123,
            -121, -77, 114, 23, -114, 50, -87, -120, -30, -88, -108, 22, -69, -81, -48, 70, -59, -24, -84, -53, -71, 22,
            14, 0, -77, -4, 56, 3, 41, -28, -106, -50, 97, -127, 14, -91, 12, 51, -119, -76, -52, 37, 64, 18, -117, 83,
            44, -7, -122, -71, 29, 81, -107, -19, -18, 29, 10, -102, -68, 66, 20, -98, -90, -115, 53, 68, 94, 113, 82,
            -109, 80, -32, 100, -78, -2, 10, -20, 79, -61, 109, -125, 47, 62, 26, 12, -123, 22, 66, -92, 75, 68, 16, -14,
            101, -9, -47, -123, -30, 18, 45, 50, 52, 92, 28, 23, 101, -101, 38, 51, 117, 109, -125, 75, -102, 42, 17,
            106, -87, 17, -48, -1};

    /**
     * Read the same unsigned way, so its leading zero bytes do not change the value.
     */
    private static final byte[] GENERATOR = new byte[]{0, 0, 0, 2};
    /**
     * Length in bytes of the final key; doDigest copies this many bytes from the front of the
     * digest, so it must not exceed the digest length.
     */
    private static final int blowFishKeySize = 40;
    private final BCDHPublicKey publicKey;
    private final DHPrivateKey privateKey;
    /**
     * Bound to the private key at creation; generateSecret resets it, so a later agreement reuses
     * the same private key.
     */
    private KeyAgreement keyAgreement;
    /**
     * Hashed shared secret; null before a peer key has been accepted and after a failed attempt.
     */
    private byte[] key;

    public static DHKeys generateDHKeys()
    {
        DHKeys keys = null;

        try
        {
            // Adding the provider on every call does no harm because addProvider ignores one that
            // is already installed, and it must be present before the "BC" lookups below.
            Security.addProvider(new BouncyCastleProvider());

            BigInteger p = new BigInteger(1, MODULUS);
            BigInteger g = new BigInteger(1, GENERATOR);
            DHParameterSpec dhParams = new DHParameterSpec(p, g, KEY_SIZE);
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance("DH", "BC");
            keyGen.initialize(dhParams, new SecureRandom());

            KeyAgreement keyAgreement = KeyAgreement.getInstance("DH", "BC");

            KeyPair aPair = keyGen.generateKeyPair();

            // The agreement is bound to the private key here, so setOppositePublicKey only needs
            // the peer key.
            keyAgreement.init(aPair.getPrivate());

            BCDHPublicKey publicKey = (BCDHPublicKey ) aPair.getPublic();
            DHPrivateKey privateKey = (DHPrivateKey ) aPair.getPrivate();

            keys = new DHKeys(publicKey, privateKey, keyAgreement);
        }
        catch (Exception e)
        {
            // Any provider or parameter error leaves keys null, so callers must check the result.
            e.printStackTrace();
        }

        return keys;
    }

    public static DHKeys generateDHKeys (byte[] oppositePublicKey)
    {
        DHKeys keys = null;

        try
        {
            keys = generateDHKeys();
            // If no key pair could be made, keys is null and this call throws, which the catch
            // turns into a null return; a bad peer key is handled inside setOppositePublicKey and
            // returns a DHKeys whose getKey is null.
            keys.setOppositePublicKey(oppositePublicKey);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return keys;
    }

    private DHKeys(BCDHPublicKey publicKey, DHPrivateKey privateKey, KeyAgreement keyAgreement)
    {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
        this.keyAgreement = keyAgreement;
    }

    public BCDHPublicKey getPublicKey()
    {
        return publicKey;
    }

    public DHPrivateKey getPrivateKey()
    {
        return privateKey;
    }

    /**
     * The peer value is taken as the raw unsigned Y, so a leading 0x00 sign byte from
     * toByteArray() does not change it. On any failure the key is set to null, so no earlier key
     * remains.
     */
    public void setOppositePublicKey (byte[] oppositePublicKey)
    {
        try
        {
            BigInteger p = new BigInteger(1, MODULUS);
            BigInteger g = new BigInteger(1, GENERATOR);

            BigInteger keyStuff = new BigInteger(1, oppositePublicKey);
            DHPublicKeySpec pubKeySpec = new DHPublicKeySpec(keyStuff, p, g);
            KeyFactory keyFactory = KeyFactory.getInstance("DH", "BC");
            PublicKey oppositeKey = keyFactory.generatePublic(pubKeySpec);

            // Passing true ends the two-party exchange, which generateSecret requires before it
            // can produce the secret.
            keyAgreement.doPhase(oppositeKey, true);

            key = keyAgreement.generateSecret();
            key = doDigest(key);
        }
        catch (Exception e)
        {
            key = null;
            e.printStackTrace();
        }
    }

    public byte[] getPublicKeyData()
    {
        BigInteger bigInt = publicKey.getY();
        // toByteArray is two's complement, so when the top bit of Y is set a 0x00 byte is
        // prepended and the array is one byte longer; trim can remove it, and setOppositePublicKey
        // accepts either form.
        return bigInt.toByteArray();
    }

    /**
     * Strips leading zero bytes; an array that is empty or starts with a non-zero byte is returned
     * as is, not copied. Example: {0, 0, 7, 1} stops the loop at i = 2 and yields {7, 1}; an
     * all-zero array yields an empty one.
     */
    public static byte[] trim(byte[] in)
    {
        if (in.length==0 || in[0] != 0)
            return in;

        int len=in.length;
        int i=1;
        while(i<len && in[i] == 0)
        {
            i++;
        }

        byte[] ret=new byte[len-i];
        System.arraycopy(in,i,ret,0,len-i);
        return ret;

    }

    /**
     * If the SHA-384 digest cannot be obtained, the catch returns the raw shared secret unchanged,
     * so the key then has the secret's length rather than blowFishKeySize.
     */
    private static byte[] doDigest ( byte[] key )
    {
        byte[] newKey = key;
        try
        {
            // SHA-384 yields 48 bytes, cut down to the Blowfish key size
            MessageDigest messageDigest = MessageDigest.getInstance("SHA384");
            byte[] digestKey = messageDigest.digest(key);
            newKey = new byte[blowFishKeySize];
            System.arraycopy(digestKey,0,newKey,0,blowFishKeySize);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return newKey;
    }

    public byte[] getKey()
    {
        // Returns the stored array itself, so a caller that changes it changes this object's key.
        return key;
    }
}
