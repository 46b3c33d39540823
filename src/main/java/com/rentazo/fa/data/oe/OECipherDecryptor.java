/*
 * Decrypts byte payloads arriving in one of two framings: a framed AES payload that starts with a
 * fixed magic number, or a legacy frame with a 4-byte header followed by ciphertext. The
 * constructor normalizes the algorithm settings, copies the key and prepares the Cipher objects.
 * decryptBytes checks the leading magic and routes to decrypt and then decryptAead, or to
 * decryptLegacy. The Cipher objects are shared, mutable instance state, and the AES path
 * re-initializes one for every payload, so each public entry point is synchronized.
 */
package com.rentazo.fa.data.oe;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public final class OECipherDecryptor implements OECipherConstants
{
    /**
     * Registers the Bouncy Castle provider when the class loads, so that every
     * Cipher.getInstance(..., "BC") call below can resolve.
     */
    static
    {
        Security.addProvider( new BouncyCastleProvider() );
    }

    private boolean enabled = false;

    /**
     * For non-AES configurations this is initialized once in initCipher; for AES configurations
     * decryptAead re-initializes it for each payload with that payload's nonce.
     */
    private Cipher decryptor;
    /**
     * Set only for AES configurations; decryptLegacy then uses it instead of decryptor for frames
     * that lack the AES magic.
     */
    private Cipher legacyDecryptor;
    private final boolean useAesWireFormat;
    private final String algorithm;
    private final String mode;
    private final String padding;
    private final byte[] key;

    public OECipherDecryptor( String algorithm, String mode, String padding, byte[] key ) throws OECipherException
    {
        try
        {
            this.algorithm = OECipher.normalizeAlgorithm( algorithm );
            this.useAesWireFormat = OECipher.isAesAlgorithm( this.algorithm );
            // Mode and padding are normalized only for AES; for other algorithms they go into the
            // transformation string exactly as given.
            this.mode = this.useAesWireFormat ? OECipher.normalizeAesMode( mode ) : mode;
            this.padding = this.useAesWireFormat ? OECipher.normalizeAesPadding( padding ) : padding;
            // The key is copied element by element, so later changes to the caller's array do not
            // change the keys derived from it.
            this.key = new byte[ key.length ];
            for ( int i = 0; i < key.length; i++ )
            {
                this.key[ i ] = key[ i ];
            }
            initCipher( this.algorithm, this.mode, this.padding, this.key );
        }
        catch ( Exception e )
        {
            // Any failure, such as an unknown algorithm or a null key, reaches the caller as an
            // OECipherException.
            throw new OECipherException( e );
        }
    }

    private void initCipher( String algorithm, String mode, String padding, byte[] key )
            throws InvalidKeySpecException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidKeyException,
            NoSuchProviderException, InvalidAlgorithmParameterException
    {
        // The AES branch leaves decryptor uninitialized because the nonce is only known once a
        // payload is read.
        if ( this.useAesWireFormat )
        {
            String algo = "AES/" + mode + "/" + padding;
            this.decryptor = Cipher.getInstance( algo, "BC" );
            initLegacyDecryptor( key );
            return;
        }

        SecretKey skey = OECipherLegacy.createLegacyOrGenericKey( algorithm, key );

        String algo = algorithm + "/" + mode + "/" + padding;
        this.decryptor = Cipher.getInstance( algo, "BC" );

        // The 8-byte zero IV still works with OECipherLegacy output: in CBC a wrong IV corrupts
        // only the first plaintext block, and that block is the random prefix that decryptLegacy
        // discards.
        if ( "CBC".equals( mode ) )
        {
            this.decryptor.init( Cipher.DECRYPT_MODE, skey, new IvParameterSpec( new byte[ 8 ] ) );

        }
        else
        {
            this.decryptor.init( Cipher.DECRYPT_MODE, skey );
        }
    }

    private void initLegacyDecryptor( byte[] key ) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, NoSuchProviderException, InvalidAlgorithmParameterException,
            InvalidKeySpecException
    {
        // This uses the same deriveLegacyKey step that OECipherLegacy.createLegacyOrGenericKey
        // uses for Blowfish, so both sides build the same key from the same source bytes.
        SecretKey legacyKey = new BlowfishKey( OECipherLegacy.deriveLegacyKey( key ) );
        String legacyTransformation = "Blowfish/CBC/PKCS5Padding";
        this.legacyDecryptor = Cipher.getInstance( legacyTransformation, "BC" );
        this.legacyDecryptor.init( Cipher.DECRYPT_MODE, legacyKey, new IvParameterSpec( new byte[ 8 ] ) );
    }

    /**
     * Reads a big-endian int; the 0xFF masks stop sign extension, so the bytes 00 00 01 04 give
     * 260.
     */
    private static int readInt( byte[] bytes, int offset )
    {
        return ( ( bytes[ offset ] & 0xFF ) << 24 ) | ( ( bytes[ offset + 1 ] & 0xFF ) << 16 )
                | ( ( bytes[ offset + 2 ] & 0xFF ) << 8 ) | ( bytes[ offset + 3 ] & 0xFF );
    }

    /**
     * AES payloads start with a 4 byte magic number, followed by a 4 byte payload length and a version byte.
     */
    private static boolean isAesPayload( byte[] bytes, int beginArrayOffset, int encryptedDataLength )
    {
        // The length test runs first, so inputs shorter than 9 bytes never reach readInt, which
        // would otherwise read past the end of the array.
        return encryptedDataLength >= 9 && readInt( bytes, beginArrayOffset ) == 1329934934;
    }

    private byte[] decrypt( byte[] encryptedData, int beginArrayOffset, int encryptedDataLength ) throws Exception
    {
        if ( encryptedDataLength < 9 )
        {
            throw new IllegalArgumentException( "Invalid AES payload length" );
        }

        // The header length counts everything after the 8 header bytes, so a 40-byte input must
        // carry 32 here.
        int payloadLength = readInt( encryptedData, beginArrayOffset + 4 );
        if ( payloadLength != encryptedDataLength - 8 )
        {
            throw new IllegalArgumentException( "Invalid AES payload header length" );
        }

        int payloadOffset = beginArrayOffset + 8;
        int version = encryptedData[ payloadOffset ] & 0xFF;

        // Only version 2 is accepted; any other version byte fails instead of falling back to the
        // legacy path.
        if ( version == 2 )
        {
            return decryptAead( encryptedData, beginArrayOffset, encryptedDataLength, payloadOffset );
        }

        throw new IllegalArgumentException( "Unsupported AES payload version: " + version );
    }

    /**
     * Wire mode 1 maps to GCM with a 128-bit authentication tag; modeFromWire must agree with this
     * mapping.
     */
    private static AlgorithmParameterSpec createAeadParameterSpec( int wireMode, byte[] nonce )
    {
        if ( wireMode == 1 )
        {
            return new GCMParameterSpec( 128, nonce );
        }

        throw new IllegalArgumentException( "Unsupported AES wire mode: " + wireMode );
    }

    private static String modeFromWire( int wireMode )
    {
        if ( wireMode == 1 )
        {
            return "GCM";
        }

        throw new IllegalArgumentException( "Unsupported AES wire mode: " + wireMode );
    }

    /**
     * Version 2 layout after the header: version, wire mode, nonce length, nonce, ciphertext.
     */
    private byte[] decryptAead( byte[] encryptedData, int beginArrayOffset, int encryptedDataLength,
            int payloadOffset ) throws Exception
    {
        if ( encryptedDataLength < 11 )
        {
            throw new IllegalArgumentException( "Invalid AES v2 payload length" );
        }

        int wireMode = encryptedData[ payloadOffset + 1 ] & 0xFF;
        if ( wireMode != 1 )
        {
            throw new IllegalArgumentException( "Unsupported AES wire mode: " + wireMode );
        }

        // The nonce length is a single unsigned byte, so it ranges from 1 to 255 once zero is
        // rejected.
        int nonceLength = encryptedData[ payloadOffset + 2 ] & 0xFF;
        if ( nonceLength <= 0 )
        {
            throw new IllegalArgumentException( "Invalid AES v2 nonce length" );
        }

        int nonceOffset = payloadOffset + 3;
        int cipherOffset = nonceOffset + nonceLength;
        // Example: offset 0, length 40, nonce length 12 gives nonceOffset 11 and cipherOffset 23,
        // so cipherLength is 17. The check ensures at least one ciphertext byte, and GCM then also
        // needs room for its 16-byte tag.
        if ( cipherOffset >= beginArrayOffset + encryptedDataLength )
        {
            throw new IllegalArgumentException( "Invalid AES v2 payload framing" );
        }

        int cipherLength = encryptedDataLength - ( cipherOffset - beginArrayOffset );
        byte[] nonce = new byte[ nonceLength ];
        System.arraycopy( encryptedData, nonceOffset, nonce, 0, nonceLength );

        // The AES key is derived again on every call from the copied key through
        // OECipher.deriveKey.
        SecretKeySpec aesKey = new SecretKeySpec( OECipher.deriveKey( key ), "AES" );
        Cipher cipherForPayload = decryptor;
        String payloadMode = modeFromWire( wireMode );
        // If the configured mode is not GCM (compared without regard to case), a new
        // AES/GCM/NoPadding cipher is created for this payload and the shared decryptor is left
        // alone.
        if ( !payloadMode.equalsIgnoreCase( mode ) )
        {
            cipherForPayload = Cipher.getInstance( "AES/" + payloadMode + "/" + "NoPadding", "BC" );
        }
        cipherForPayload.init( Cipher.DECRYPT_MODE, aesKey, createAeadParameterSpec( wireMode, nonce ) );
        // GCM checks the tag here; a mismatch throws, and decryptBytes wraps that exception.
        return cipherForPayload.doFinal( encryptedData, cipherOffset, cipherLength );
    }

    private byte[] decryptLegacy( byte[] encryptedData, int beginArrayOffset, int encryptedDataLength )
            throws Exception
    {
        if ( encryptedDataLength < 4 )
        {
            throw new IllegalArgumentException( "Invalid legacy payload length" );
        }

        Cipher v1Decryptor = this.useAesWireFormat && this.legacyDecryptor != null ? this.legacyDecryptor : this.decryptor;
        // The first 4 bytes are the header that OECipherLegacy.encryptBytes writes; they are
        // skipped and their value is not read.
        byte[] decrypted = v1Decryptor.doFinal( encryptedData,
                4 + beginArrayOffset,
                encryptedDataLength - 4 );
        int offset = 0;
        int length = decrypted.length;

        // AES-configured instances decrypt these frames with the Blowfish CBC legacy cipher, so
        // they also strip a leading block.
        boolean hasLegacyIvPrefix = this.useAesWireFormat || "CBC".equals( this.mode );

        // CBC payloads carry a leading random block that is discarded after decryption.
        if ( hasLegacyIvPrefix )
        {
            // For example, 24 decrypted bytes return 16. If fewer than 8 bytes come back, length
            // turns negative and the resulting array exception is wrapped by decryptBytes.
            offset = 8;
            length -= offset;

        }

        byte[] returnBytes = new byte[ length ];
        System.arraycopy( decrypted, offset, returnBytes, 0, length );

        return returnBytes;
    }

    public void setEnabled( boolean enable )
    {
        this.enabled = enable;
    }

    public boolean isEnabled()
    {
        return this.enabled;
    }

    public synchronized byte[] decryptBytes( byte[] bytes ) throws OECipherException
    {
        return decryptBytes( bytes, 0, bytes.length );
    }

    public synchronized byte[] decryptBytes( byte[] bytes, int beginArrayOffset ) throws OECipherException
    {
        // This overload decrypts from beginArrayOffset to the end of the array.
        return decryptBytes( bytes, beginArrayOffset, bytes.length - beginArrayOffset );
    }

    public synchronized byte[] decryptBytes( byte[] encryptedData, int beginArrayOffset, int encryptedDataLength )
            throws OECipherException
    {
        try
        {
            // Inputs that start with the AES magic and are at least 9 bytes long go to the framed
            // AES path; all other inputs are treated as legacy frames.
            if ( isAesPayload( encryptedData, beginArrayOffset, encryptedDataLength ) )
            {
                return decrypt( encryptedData, beginArrayOffset, encryptedDataLength );
            }

            return decryptLegacy( encryptedData, beginArrayOffset, encryptedDataLength );
        }
        catch ( Exception e )
        {
            OECipherException oece = new OECipherException( e );
            // The raw input is attached to the exception so that callers can inspect the payload
            // that failed.
            oece.setData( encryptedData );
            throw oece;
        }
    }
}
