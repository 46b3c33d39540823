package com.rentazo.fa.data;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyAgreement;
import javax.crypto.spec.DHParameterSpec;
import javax.crypto.spec.DHPublicKeySpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jcajce.provider.asymmetric.dh.BCDHPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

/**
 * The encryption of a market data connection. Client and server agree on a key by
 * Diffie-Hellman over the 2048-bit MODP group of RFC 3526 (public keys of 256 bytes); the SHA-256
 * hash of the shared secret gives the AES key (its first half) and the initial vector (its second
 * half) of the AES/CBC cipher the messages are encrypted with.
 */
public class MDSecureSocketData
{
    private static final BigInteger P = new BigInteger(
        "FFFFFFFFFFFFFFFFC90FDAA22168C234C4C6628B80DC1CD129024E088A67CC74020BBEA63B139B22514A08798E3404DD"
            + "EF9519B3CD3A431B302B0A6DF25F14374FE1356D6D51C245E485B576625E7EC6F44C42E9A637ED6B0BFF5CB6F406B7ED"
            + "EE386BFB5A899FA5AE9F24117C4B1FE649286651ECE45B3DC2007CB8A163BF0598DA48361C55D39A69163FA8FD24CF5F"
            + "83655D23DCA3AD961C62F356208552BB9ED529077096966D670C354E4ABC9804F1746C08CA18217C32905E462E36CE3B"
            + "E39E772C180E86039B2783A2EC07A28FB5C55DF06F4C52C9DE2BCBF6955817183995497CEA956AE515D2261898FA0510"
            + "15728E5A8AACAA68FFFFFFFFFFFFFFFF", 16);
    private static final BigInteger G = BigInteger.valueOf(2);
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private final BouncyCastleProvider provider = new BouncyCastleProvider();
    private KeyPair keyPair;
    private SecretKeySpec key;
    private IvParameterSpec iv;

    /**
     * Makes this side's key pair.
     */
    public void generatePublicKey() throws GeneralSecurityException
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DH", provider);
        generator.initialize(new DHParameterSpec(P, G));
        keyPair = generator.generateKeyPair();
    }

    public BCDHPublicKey getClientPublicKey()
    {
        return (BCDHPublicKey) keyPair.getPublic();
    }

    /**
     * Takes the server's public key (its value, big-endian) and derives the key of the
     * connection.
     */
    public void setServerPublicKey(byte[] inServerPublicKey) throws GeneralSecurityException
    {
        if (keyPair == null)
        {
            generatePublicKey();
        }
        KeyFactory keyFactory = KeyFactory.getInstance("DH", provider);
        PublicKey serverKey = keyFactory.generatePublic(new DHPublicKeySpec(new BigInteger(1, inServerPublicKey), P, G));
        KeyAgreement agreement = KeyAgreement.getInstance("DH", provider);
        agreement.init(keyPair.getPrivate());
        agreement.doPhase(serverKey, true);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(agreement.generateSecret());
        key = new SecretKeySpec(Arrays.copyOfRange(hash, 0, 16), "AES");
        iv = new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32));
    }

    private byte[] crypt(int inMode, byte[] inData) throws IOException
    {
        if (key == null)
        {
            throw new IOException("No key has been agreed for the connection");
        }
        try
        {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(inMode, key, iv);
            return cipher.doFinal(inData);
        }
        catch (GeneralSecurityException e)
        {
            throw new IOException("Encryption of the connection failed", e);
        }
    }

    public byte[] encrypt(byte[] inData) throws IOException
    {
        return crypt(Cipher.ENCRYPT_MODE, inData);
    }

    public byte[] decrypt(byte[] inData) throws IOException
    {
        return crypt(Cipher.DECRYPT_MODE, inData);
    }
}
