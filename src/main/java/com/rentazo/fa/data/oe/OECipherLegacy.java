/*
 * Encrypts data with non-AES algorithms into the legacy frame that OECipherDecryptor.decryptLegacy
 * reads: a 4-byte header followed by ciphertext. The superclass constructor sets the algorithm,
 * mode, padding and key; this constructor then refuses AES configurations and builds an
 * encrypt-mode Cipher. In CBC mode, each encryptBytes call fills blockIV with random bytes and
 * feeds them in ahead of the data. createLegacyOrGenericKey and deriveLegacyKey are package-level
 * so the decryptor can build matching keys.
 */
package com.rentazo.fa.data.oe;

import com.rentazo.util.StringOut;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.SecretKeySpec;

/**
 * Represents an OE Encryptor for the legacy (non-AES) encryption algorithms.
 */
public class OECipherLegacy extends OECipher
{
    /**
     * A single SecureRandom is shared by all instances to produce the random CBC leading blocks.
     */
    private static final SecureRandom RNG = new SecureRandom();

    public OECipherLegacy( String algorithm, String mode, String padding, byte[] key ) throws OECipherException
    {
        super( algorithm, mode, padding, key );

        // AES configurations are refused, so this class only ever produces legacy frames.
        if ( this.useAesWireFormat )
        {
            throw new OECipherException(
                    new IllegalArgumentException( "OECipherLegacy only supports legacy encryption algorithms" ) );
        }

        try
        {
            initLegacyCipher( this.algorithm, this.mode, this.padding, this.key );
        }
        catch ( Exception e )
        {
            throw new OECipherException( e );
        }
    }

    private void initLegacyCipher( String algorithm, String mode, String padding, byte[] key )
            throws NoSuchAlgorithmException, NoSuchPaddingException, NoSuchProviderException, InvalidKeyException,
            InvalidKeySpecException
    {
        SecretKey skey = createLegacyOrGenericKey( algorithm, key );

        String algo = algorithm + "/" + mode + "/" + padding;
        cryptor = Cipher.getInstance( algo, "BC" );
        // No IV is passed here; the random leading block is what lets the decryptor use a fixed
        // zero IV.
        cryptor.init( Cipher.ENCRYPT_MODE, skey );

        if ( "CBC".equals( mode ) )
        {
            blockIV = new byte[ 8 ]; /* Filled with fresh random bytes by each encryptBytes call. */
        }
        else
        {
            blockIV = null;
        }
    }

    static SecretKey createLegacyOrGenericKey( String algorithm, byte[] key )
            throws InvalidKeySpecException, NoSuchAlgorithmException
    {
        // Blowfish keys come from deriveLegacyKey; every other algorithm goes through a
        // SecretKeyFactory, which throws NoSuchAlgorithmException if none is registered for that
        // name.
        if ( "Blowfish".equals( algorithm ) )
        {
            return new BlowfishKey( deriveLegacyKey( key ) );
        }

        SecretKeySpec keySpec = new SecretKeySpec( key, algorithm );
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance( algorithm );

        StringOut.println( "Creating secret key for very old SecretKeySpec algorithm: " + algorithm );
        return keyFactory.generateSecret( keySpec );
    }

    static byte[] deriveLegacyKey( byte[] sourceKey )
    {
        // OECipherDecryptor calls this too, so both sides derive identical Blowfish key bytes from
        // the same source key.
        return deriveKeyMaterial( sourceKey, 40 );

    }

    /**
     * Encrypts bytes
     * 
     * @return encrypted bytes
     * @throws OECipherException when encryption goes bad.
     */
    @Override
    public synchronized byte[] encryptBytes( byte[] data ) throws OECipherException
    {
        return encryptBytes( data, 0, data.length );
    }

    /**
     * Encrypts bytes. The beginOffset and dataLength refer to the bytes to encrypt.
     * 
     * @return encrypted bytes
     * @throws OECipherException when encryption goes bad.
     */
    @Override
    public synchronized byte[] encryptBytes( byte[] data, int beginOffset, int dataLength ) throws OECipherException
    {
        try
        {
            // Only CBC mode allocates blockIV, so other modes encrypt the data without a leading
            // block.
            if ( this.blockIV != null )
            {
                RNG.nextBytes( blockIV );
                cryptor.update( blockIV ); /* Leading random block, stripped again on decryption. */
            }

            byte[] encrypted = cryptor.doFinal( data, beginOffset, dataLength );
            byte[] returnBytes = new byte[ encrypted.length + 4 ];
            // The header holds the whole frame length, including its own 4 bytes: a 24-byte
            // ciphertext gives a 28-byte array stamped with 28.
            writeInt( returnBytes, 0, returnBytes.length );
            System.arraycopy( encrypted, 0, returnBytes, 4, encrypted.length );

            return returnBytes;
        }
        catch ( Exception e )
        {
            throw new OECipherException( e );
        }
    }

    /**
     * @return a duplicate instance of the encryptor that's enabled/disabled the same way as this
     *         object.
     * @throws OECipherException when encryption initialization goes bad
     */
    @Override
    public OECipherLegacy duplicate() throws OECipherException
    {
        // The copy is rebuilt from the stored settings, so it gets its own Cipher and IV buffer
        // and shares no cipher state with this instance.
        OECipherLegacy cipher = new OECipherLegacy( algorithm, mode, padding, key );
        cipher.setEnabled( isEnabled() );
        return cipher;
    }

}
