package com.rentazo.fa.data.crypt;

import com.rentazo.util.StringOut;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

/**
 * Encrypts what the program stores for the servers to read alone, with the RSA public key in
 * SystemCheckPublicKey.pem beside this class (a PEM "PUBLIC KEY"); only the holder of the
 * matching private key can read it back. A deployment puts its servers' key in that file.
 */
public class RSAEncryption {

    private static final String KEY_RESOURCE = "SystemCheckPublicKey.pem";
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private static final class LazyInitializationHolder {
        private static final RSAEncryption instance = new RSAEncryption();
    }

    public static RSAEncryption getInstance() {
        return LazyInitializationHolder.instance;
    }

    private final PublicKey publicKey;

    private RSAEncryption() {
        publicKey = loadPublicKey();
    }

    private static PublicKey loadPublicKey() {
        try (InputStream in = RSAEncryption.class.getResourceAsStream(KEY_RESOURCE)) {
            if (in == null) {
                throw new IOException(KEY_RESOURCE + " not found");
            }
            String pem = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
            String base64 = pem.replaceAll("-----[^-]+-----", "").replaceAll("\\s", "");
            return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(base64)));
        } catch (IOException | GeneralSecurityException | IllegalArgumentException e) {
            StringOut.printException(e);
            return null;
        }
    }

    /**
     * @param plain the text to encrypt (UTF-8)
     * @return the cipher text in Base64, or null when there is no key or the text is too long for
     *         one RSA block
     */
    public String encrypt(String plain) {
        if (publicKey == null || plain == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.getEncoder().encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            StringOut.printException(e);
            return null;
        }
    }
}
