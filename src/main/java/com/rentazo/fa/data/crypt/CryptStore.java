package com.rentazo.fa.data.crypt;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * Holds a credential (a user id, password, token or client secret) in memory in encrypted form,
 * so that it is only in plain text while a caller uses it. {@link #destroy()} wipes it once it is
 * no longer needed; a destroyed store is empty.
 */
public class CryptStore {

    private final CipherAES cipher;
    private byte[] data;
    private boolean isNull;
    private boolean empty;

    public CryptStore(String value) {
        try {
            cipher = new CipherAES();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("no AES cipher", e);
        }
        setValue(value);
    }

    /**
     * A copy with its own key; destroying one leaves the other.
     */
    public CryptStore(CryptStore store) {
        this(store == null ? null : store.getString());
    }

    private synchronized void setValue(String value) {
        isNull = value == null;
        empty = value == null || value.isEmpty();
        try {
            data = cipher.encrypt(value == null ? "" : value);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot encrypt", e);
        }
    }

    /**
     * @return the value in plain text; null when the store was made from null
     */
    public synchronized String getString() {
        if (isNull) {
            return null;
        }
        if (empty) {
            return "";
        }
        try {
            return cipher.decrypt(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("cannot decrypt", e);
        }
    }

    /**
     * @return true when there is no value or the value is empty
     */
    public synchronized boolean isNullOrEmpty() {
        return empty;
    }

    /**
     * @return true when the other store holds the same value (an empty store matches only an empty one)
     */
    public boolean isMatch(CryptStore other) {
        if (other == null) {
            return false;
        }
        final String mine = getString();
        final String theirs = other.getString();
        if (mine == null || theirs == null) {
            return mine == theirs;
        }
        return MessageDigest.isEqual(mine.getBytes(StandardCharsets.UTF_8),
                theirs.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Wipes the value; the store is empty afterwards.
     */
    public synchronized void destroy() {
        if (data != null) {
            Arrays.fill(data, (byte) 0);
        }
        data = new byte[0];
        isNull = false;
        empty = true;
    }

    /**
     * Stores of one user name that differ only in case hash alike.
     */
    @Override
    public int hashCode() {
        final String value = getString();
        return value == null ? 0 : value.toLowerCase().hashCode();
    }
}
