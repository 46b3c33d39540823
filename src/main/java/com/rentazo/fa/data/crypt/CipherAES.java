package com.rentazo.fa.data.crypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * Keeps secrets encrypted while they sit in memory. Each instance makes its own random AES key,
 * which never leaves the instance, so only the instance that encrypted a value can decrypt it.
 */
public class CipherAES {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    private final SecretKey key;
    private static final SecureRandom random = new SecureRandom();

    public CipherAES() throws GeneralSecurityException {
        final KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128, random);
        key = generator.generateKey();
    }

    /**
     * @param plain the text to hide
     * @return a fresh initialisation vector followed by the cipher text
     */
    public byte[] encrypt(String plain) throws GeneralSecurityException {
        final byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, iv));
        final byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        final byte[] result = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, result, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
        return result;
    }

    /**
     * @param encrypted what {@link #encrypt(String)} gave
     * @return the text again
     */
    public String decrypt(byte[] encrypted) throws GeneralSecurityException {
        if (encrypted == null || encrypted.length < IV_LENGTH) {
            throw new GeneralSecurityException("no encrypted data");
        }
        final Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(TAG_BITS, encrypted, 0, IV_LENGTH));
        return new String(cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH), StandardCharsets.UTF_8);
    }
}
