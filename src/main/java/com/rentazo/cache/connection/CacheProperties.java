/*
 * Reads and writes a java.util.Properties file named by the caller in the startup directory,
 * loading it once at construction. Values can be stored raw or Base64-encoded through the paired
 * get/update methods. Changes stay in memory until updateFile rewrites the whole file, and
 * updateProperties discards in-memory state and reloads from disk. The class also generates new
 * numeric password strings from SecureRandom.
 */
package com.rentazo.cache.connection;

import com.rentazo.fa.data.log.NStringOutDelegate;
import com.rentazo.util.HomeDirectoryUtil;
import com.rentazo.util.StringOut;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Properties;

/**
 * Reads and writes the cache properties file in the startup directory.
 */
final class CacheProperties {

    private static final String EMPTY_STRING = "";
    private Properties properties = new Properties();
    private final String fileNameString;
    private final File file;

    protected CacheProperties(String fileName) {
        this.fileNameString = fileName;
        // The file path is fixed at construction, so every later read and write targets the same
        // file.
        this.file = new File(HomeDirectoryUtil.findStartupDirectory(), this.fileNameString);
        getProperties();
    }

    private void getProperties() {
        if (file.exists()) {
            openFile();
        } else {
            StringOut.println("CACHE_DB","The " + this.fileNameString + " file doesn't exist. Creating with first time values...");
            // A missing file is created with no properties, so isEmpty reports true to the caller.
            createFile();
        }
    }

    protected boolean isEmpty() {
        return this.properties.isEmpty();
    }

    protected boolean isMissing(String key) {
        return !this.properties.containsKey(key);
    }

    private void createFile() {
        try (FileOutputStream initialOS = new FileOutputStream(this.file)) {
            properties.store(initialOS, EMPTY_STRING);
        } catch (IOException e) {
            NStringOutDelegate.NStringOut.printException(e);
        }
    }

    /**
     * try with resources
     */
    protected void updateFile() {
        try (
            FileOutputStream cacheOS = new FileOutputStream(file);
             ) {
            // The full in-memory set replaces the file's contents, so keys removed in memory
            // disappear from disk.
            properties.store(cacheOS, EMPTY_STRING);
        } catch (IOException e) {
            NStringOutDelegate.NStringOut.printException(e);
        }
    }

    private void openFile() {
        try (FileInputStream cacheIS = new FileInputStream(this.file)) {
            this.properties.load(cacheIS);
        } catch (IOException e) {
            NStringOutDelegate.NStringOut.printException(e);
        }
    }

    /**
     * Clears all current old properties first, to account for removal in real
     * time of deprecated/unused properties.
     */
    protected void updateProperties() {
        // A fresh Properties object is used so that keys deleted from the file do not linger; any
        // unsaved updates are lost.
        this.properties = new Properties();
        openFile();
    }

    protected String getEncryptedProperty(String key) {
        return decrypt(this.properties.getProperty(key));
    }

    protected String getProperty(String key) {
        return this.properties.getProperty(key);
    }

    protected void updateEncryptedProperty(String key, String value) {
        this.properties.setProperty(key, encrypt(value));
    }

    protected void updateProperty(String key, String value) {
        this.properties.setProperty(key, value);
    }

    protected String getNewPwd(int oldPwdLength) {
        return pwdGenerator(oldPwdLength);
    }

    private String pwdGenerator(int oldPwdLength) {
        String alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz" + "!@#$?<>()-&^";
        String retval = EMPTY_STRING;
        try {
            SecureRandom sr = new SecureRandom();
            // Lengths from 8 to 14 grow by one, and anything else becomes 8; for example, 14 gives
            // 15, while 15 and 3 both give 8.
            int length = oldPwdLength >= 15 ? 8 : oldPwdLength < 8 ? 8 : oldPwdLength + 1;
            sr.generateSeed(length);
            for (int i = 0; i < length; i++) {
                // Each round appends a signed decimal int, so the result length varies and may
                // contain minus signs.
                retval += sr.nextInt();
            }
        } catch (Exception e) {
            NStringOutDelegate.NStringOut.printException(e);
            // On any exception the fixed character list is returned as the password.
            retval = alphabet;
        }
        return retval;
    }

    protected String getEncrptedString(String value) {
        return encrypt(value);
    }

    protected String getDecryptedString(String value) {
        return decrypt(value);
    }

    /**
     * Encodes a string.
     *
     * @param property to be encoded.
     *
     * @return encoded string.
     */
    private static String encrypt(String property) {
        // Bytes come from the platform default charset; a null value throws NullPointerException.
        byte[] b64 = Base64.getEncoder().encode(property.getBytes());
        return new String(b64);
    }

    /**
     * Decodes a string.
     *
     * @param property to be decoded.
     *
     * @return decoded string.
     */
    private static String decrypt(String property) {
        // Input that is not valid Base64 throws IllegalArgumentException, and null throws
        // NullPointerException.
        byte[] b64 = Base64.getDecoder().decode(property);
        return new String(b64);
    }
}
