/*
 * Names and sizes shared by OECipher: the provider name, algorithm names and alias, the current
 * GCM/NoPadding and legacy CBC/PKCS5Padding settings, key, nonce and tag sizes, and the header
 * values of the encrypted frame.
 */
package com.rentazo.fa.data.oe;

public interface OECipherConstants {
    String BOUNCY_CASTLE_PROVIDER = "BC";
    String CIPHER_ALGORITHM = "AES";
    String CIPHER_ALGORITHM_ALIAS_AES_256 = "AES-256";
    String LEGACY_CIPHER_ALGORITHM = "Blowfish";
    String CIPHER_FEEDBACK_MODE = "GCM";
    String CIPHER_PADDING_SCHEME = "NoPadding";
    String LEGACY_CIPHER_FEEDBACK_MODE = "CBC";
    String LEGACY_CIPHER_PADDING_SCHEME = "PKCS5Padding";
    String KEY_DERIVATION_DIGEST = "SHA3-512";

    /**
     * 32 bytes gives a 256-bit AES key.
     */
    int KEY_BYTES = 32;
    int LEGACY_KEY_BYTES = 40;
    int LEGACY_HEADER_BYTES = 4;
    int LEGACY_IV_BYTES = 8;
    int AEAD_NONCE_BYTES = 12;
    /**
     * A 128-bit tag adds 16 bytes to each ciphertext.
     */
    int AEAD_TAG_BITS = 128;
    int WIRE_VERSION = 2;
    int WIRE_MODE_GCM = 1;

    /**
     * Written big-endian as the first four bytes of each encrypted frame.
     */
    int MAGIC = 1329934934;
}
