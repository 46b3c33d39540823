/*
 * Encrypts byte ranges with AES in GCM mode, under a key derived from the caller's key material,
 * and wraps each result in a framed header. The constructor normalizes algorithm, mode and
 * padding, and only AES, or the alias "AES-256", builds a Cipher. Any other algorithm, including
 * Blowfish when the algorithm is null, only stores its settings, and encryptBytes then rejects it.
 * Every encryption draws a fresh random 12-byte nonce. createDecryptor and duplicate pass the same
 * settings, the key and the enabled flag to a new object.
 */
package com.rentazo.fa.data.oe;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class OECipher implements OECipherConstants
{
    /**
     * One SecureRandom shared by all instances supplies the nonces.
     */
    private static final SecureRandom RNG = new SecureRandom();

    /**
     * Only stored and copied here; encryptBytes does not consult it.
     */
    protected boolean enabled = false;
    protected Cipher cryptor;
    protected byte[] blockIV = null;
    protected final boolean useAesWireFormat;
    protected final String algorithm;
    protected final String mode;
    protected final String padding;

	/**
	 * Registers Bouncy Castle so that Cipher.getInstance with the "BC" provider name resolves.
	 */
	static
	{
		Security.addProvider(new BouncyCastleProvider());
	}


	// raw key material; the AES key is derived from it
	protected final byte[] key;

	public OECipher(String algorithm, String mode, String padding, byte[] key) throws OECipherException
	{
        try {
            this.algorithm = normalizeAlgorithm(algorithm);
            this.useAesWireFormat = isAesAlgorithm(this.algorithm);
            // Mode and padding for non-AES algorithms are kept exactly as given, including null.
            this.mode = this.useAesWireFormat ? normalizeAesMode(mode) : mode;
            this.padding = this.useAesWireFormat ? normalizeAesPadding(padding) : padding;

            // Copied so that later changes to the caller's array do not alter this cipher's key.
            this.key = new byte[key.length];
            for (int i = 0; i < key.length; i++) {
                this.key[i] = key[i];
            }

            if (useAesWireFormat) {
                validateAesConfiguration(this.mode, this.padding);
                initCipher(this.algorithm, this.mode, this.padding);
            }

        } catch (Exception e) {
            // Validation errors, provider lookup failures and a null key array all surface as
            // OECipherException.
            throw new OECipherException(e);
        }
    }

    protected void initCipher(String algorithm, String mode, String padding)
            throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException {
        // Always builds on the AES constant, giving "AES/GCM/NoPadding" after validation.
        String algo = CIPHER_ALGORITHM + "/" + mode + "/" + padding;
        cryptor = Cipher.getInstance(algo, BOUNCY_CASTLE_PROVIDER);
        blockIV = null;
    }

	static byte[] deriveKey(byte[] sourceKey)
	{
		return deriveKeyMaterial(sourceKey, KEY_BYTES);
	}

	static byte[] deriveKeyMaterial(byte[] sourceKey, int length)
	{
		// Key material at least as long as length is truncated to its first length bytes, so a
		// 40-byte key gives its first 32 bytes. Shorter material is hashed with SHA3-512 (64
		// bytes) and the first length bytes are kept, so a 16-byte key gives the first 32 bytes of
		// its digest.
		if (sourceKey.length >= length)
		{
			byte[] exact = new byte[length];
			System.arraycopy(sourceKey, 0, exact, 0, length);
			return exact;
		}

		try
		{
			MessageDigest digest = MessageDigest.getInstance(KEY_DERIVATION_DIGEST);
			byte[] hashed = digest.digest(sourceKey);
			byte[] exact = new byte[length];
			System.arraycopy(hashed, 0, exact, 0, length);
			return exact;
		}
		catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException("SHA3-512 digest not available", e);
		}
	}

	static String normalizeAlgorithm(String algorithm)
	{
		if (algorithm == null)
		{
			return LEGACY_CIPHER_ALGORITHM;
		}

		// "AES-256" in any letter case maps to "AES"; any other name passes through unchanged.
		return CIPHER_ALGORITHM_ALIAS_AES_256.equalsIgnoreCase(algorithm) ? CIPHER_ALGORITHM : algorithm;
	}

	static boolean isAesAlgorithm(String algorithm)
	{
		return CIPHER_ALGORITHM.equalsIgnoreCase(algorithm);
	}

	static String normalizeAesMode(String mode)
	{
		return mode == null || mode.length() == 0 ? CIPHER_FEEDBACK_MODE : mode;
	}

	static String normalizeAesPadding(String padding)
	{
		return padding == null || padding.length() == 0 ? CIPHER_PADDING_SCHEME : padding;
	}

	private static void validateAesConfiguration(String mode, String padding)
	{
		// Only GCM with NoPadding is accepted, compared without regard to case; anything else
		// makes the constructor throw.
		if (!CIPHER_FEEDBACK_MODE.equalsIgnoreCase(mode))
		{
			throw new IllegalArgumentException("Unsupported AES mode: " + mode);
		}

		if (!CIPHER_PADDING_SCHEME.equalsIgnoreCase(padding))
		{
			throw new IllegalArgumentException("Unsupported AES padding: " + padding);
		}
	}

	private static int wireModeFor(String mode)
	{
		if (CIPHER_FEEDBACK_MODE.equalsIgnoreCase(mode))
		{
			return WIRE_MODE_GCM;
		}

		throw new IllegalArgumentException("Unsupported AES mode: " + mode);
	}

	private static AlgorithmParameterSpec createAeadParameterSpec(String mode, byte[] nonce)
	{
		if (CIPHER_FEEDBACK_MODE.equalsIgnoreCase(mode))
		{
			return new GCMParameterSpec(AEAD_TAG_BITS, nonce);
		}

		throw new IllegalArgumentException("Unsupported AES mode: " + mode);
	}

	/**
	 * Writes the value big-endian, most significant byte first.
	 */
	protected void writeInt(byte[] bytes, int offset, int value)
	{
		bytes[offset] = (byte)(value >>> 24);
		bytes[offset + 1] = (byte)(value >>> 16);
		bytes[offset + 2] = (byte)(value >>> 8);
		bytes[offset + 3] = (byte)value;
	}

	// return byte array with a 4 byte magic and a 4 byte payload length,
	// both big endian, followed by version, mode, nonce length, nonce and ciphertext
	private byte[] encrypt(byte[] data, int beginOffset, int dataLength) throws Exception
	{
		// GCM needs a nonce that is never reused under the same key, so each call draws a new one.
		byte[] nonce = new byte[AEAD_NONCE_BYTES];
		RNG.nextBytes(nonce);

		// The key is derived again on every call from the stored material.
		SecretKeySpec aesKey = new SecretKeySpec(deriveKey(key), CIPHER_ALGORITHM);
		cryptor.init(Cipher.ENCRYPT_MODE, aesKey, createAeadParameterSpec(mode, nonce));
		byte[] encrypted = cryptor.doFinal(data, beginOffset, dataLength);
		// The payload is 3 header bytes (version, mode, nonce length) plus the nonce plus the
		// ciphertext, which includes the 16-byte tag. For 100 bytes of input the ciphertext is 116
		// bytes, the payload is 3 + 12 + 116 = 131, and the whole array is 139 bytes.
		int payloadLength = 3 + nonce.length + encrypted.length;
		byte[] returnBytes = new byte[8 + payloadLength];

		writeInt(returnBytes, 0, MAGIC);
		writeInt(returnBytes, 4, payloadLength);
		returnBytes[8] = WIRE_VERSION;
		returnBytes[9] = (byte) wireModeFor(mode);
		returnBytes[10] = (byte) nonce.length;
		System.arraycopy(nonce, 0, returnBytes, 11, nonce.length);
		System.arraycopy(encrypted, 0, returnBytes, 11 + nonce.length, encrypted.length);
		return returnBytes;
	}

	public void setEnabled(boolean enable)
	{
		enabled = enable;
	}

	public boolean isEnabled()
	{
		return enabled;
	}

	public OECipherDecryptor createDecryptor() throws OECipherException
	{
        OECipherDecryptor decryptor = new OECipherDecryptor(this.algorithm, this.mode, this.padding, this.key);
        decryptor.setEnabled(this.isEnabled());
        return decryptor;
    }

	/**
	 * Synchronized because the single shared Cipher is reinitialized on each call.
	 */
	public synchronized byte[] encryptBytes(byte[] data) throws OECipherException
	{
		return encryptBytes(data, 0, data.length);
	}

	public synchronized byte[] encryptBytes(byte[] data, int beginOffset, int dataLength) throws OECipherException
	{
		try
		{
			// A non-AES instance has no Cipher, so it fails here; the exception is wrapped as
			// OECipherException below.
			if (!useAesWireFormat)
			{
				throw new UnsupportedOperationException("Legacy encryption has moved to OECipherLegacy");
			}

			return encrypt(data, beginOffset, dataLength);
		}
		catch (Exception e)
		{
			throw new OECipherException(e);
		}
	}

	public OECipher duplicate() throws OECipherException
	{
        OECipher cipher = new OECipher(this.algorithm, this.mode, this.padding, key);
        cipher.setEnabled(this.isEnabled());
        return cipher;
	}
}
