/*
 * Keeps a cache's boot and user passwords, a close counter and a cipher string in a
 * CacheProperties file. The passwords and cipher are stored Base64-encoded and the counter as
 * plain text. The set methods change only in-memory values, so callers must call updateFile to
 * persist them; setCipherStr is the exception and writes at once.
 */
package com.rentazo.cache.connection;

/**
 * Holds the cache properties (passwords, close count and cipher string) stored
 * in the cache properties file.
 */
final class CacheH2Properties {

    private static final String CACHE_BOOT_STR = "cacheBootPassword";
    private static final String CACHE_USR_STR = "cacheUserPassword";
    private static final String CACHE_TIMES_CLOSED_STR = "cacheTimesClosed";
    private static final String CACHE_CIPHER_STR = "cacheCipherString";
    private CacheProperties properties = null;

    /**
     * If nothing was loaded (a new file, an empty one, or a failed read), it seeds passwords and a
     * zero counter and writes them to the file straight away.
     */
    protected CacheH2Properties(String fileName) {
        this.properties = new CacheProperties(fileName);
        if (properties.isEmpty() == true) {
            this.setInitialEncryptedProperties();
            this.properties.updateFile();
        }
    }

    protected void updateFile() {
        this.properties.updateFile();
    }

    protected String getProperty(String key) {
        return this.properties.getEncryptedProperty(key);
    }

    protected void updateProperties() {
        this.properties.updateProperties();
    }

    protected int getLastPwdChange() {
        // The counter is read without decoding; if the key is absent, Integer.valueOf(null) throws
        // NumberFormatException.
        return Integer.valueOf(this.properties.getProperty(CACHE_TIMES_CLOSED_STR));
    }

    protected String getPasswordString() {
        // Both passwords are decoded and joined with a single space, boot password first.
        return this.properties.getEncryptedProperty(CACHE_BOOT_STR) + " " + this.properties.getEncryptedProperty(CACHE_USR_STR);
    }

    protected String getNewPwd(int length) {
        return this.properties.getNewPwd(length);
    }

    public String getBootPwd() {
        return this.properties.getEncryptedProperty(CACHE_BOOT_STR);
    }

    protected String getUserPwd() {
        return this.properties.getEncryptedProperty(CACHE_USR_STR);
    }

    protected void setUserPwd(String newPwd) {
        this.properties.updateEncryptedProperty(CACHE_USR_STR, newPwd);
    }

    protected void setLastPwdChng(int lastPwdChng) {
        this.properties.updateProperty(CACHE_TIMES_CLOSED_STR, String.valueOf(lastPwdChng));
    }

    protected void setBootPwd(String newPwd) {
        this.properties.updateEncryptedProperty(CACHE_BOOT_STR, newPwd);
    }

    protected void setCipherStr(String cipher) {
        this.properties.updateEncryptedProperty(CACHE_CIPHER_STR, cipher);
        updateFile();
    }

    protected String getCipherStr() {
        // Decoding a missing key passes null to the Base64 decoder, which throws
        // NullPointerException; that case returns null instead.
        String retval = null;
        try {
            retval = this.properties.getEncryptedProperty(CACHE_CIPHER_STR);
        } catch (NullPointerException npe) {
            // no cipher string stored yet
        }
        return retval;
    }

    private void setInitialEncryptedProperties() {
        // A length of 10 makes the generator run 11 rounds, and 8 makes it run 9, so the boot
        // password is built longer.
        this.properties.updateEncryptedProperty(CACHE_BOOT_STR, this.properties.getNewPwd(10));
        this.properties.updateEncryptedProperty(CACHE_USR_STR, this.properties.getNewPwd(8));
        this.properties.updateProperty(CACHE_TIMES_CLOSED_STR, "0");
    }
}
