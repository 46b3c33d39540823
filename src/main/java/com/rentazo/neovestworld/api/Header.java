package com.rentazo.neovestworld.api;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Names one setting on the settings server: the auth server and domain of its user, the user,
 * the setting's type and name, the settings server that keeps it, and its version and update
 * time.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class Header {

    private String authServer;
    private String domainName;
    private String userName;
    private int settingType;
    private String propertyName;
    private String settingsServer;
    private int settingsServerPort;
    private long version;
    private long updateLong;

    /** For reading from JSON. */
    private Header() {
    }

    public Header(String authServer, String domainName, String userName, int settingType, String propertyName) {
        this.authServer = authServer;
        this.domainName = domainName;
        this.userName = userName;
        this.settingType = settingType;
        this.propertyName = propertyName;
    }

    /**
     * The setting's identity whatever server holds it: domain, user, type and name, with domain
     * and user in lower case. A header from the server and one from the cache for the same setting
     * have the same key.
     */
    public String toKey() {
        return lower(domainName) + "/" + lower(userName) + "/" + settingType + "/" + propertyName;
    }

    private static String lower(String text) {
        return text == null ? null : text.toLowerCase();
    }

    public String getAuthServer() {
        return authServer;
    }

    public void setAuthServer(String authServer) {
        this.authServer = authServer;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getSettingType() {
        return settingType;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getSettingsServer() {
        return settingsServer;
    }

    public void setSettingsServer(String settingsServer) {
        this.settingsServer = settingsServer;
    }

    public int getSettingsServerPort() {
        return settingsServerPort;
    }

    public void setSettingsServerPort(int settingsServerPort) {
        this.settingsServerPort = settingsServerPort;
    }

    public long getVersion() {
        return version;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public long getUpdateLong() {
        return updateLong;
    }

    public void setUpdateLong(long updateLong) {
        this.updateLong = updateLong;
    }

    @Override
    public String toString() {
        return authServer + ":" + toKey() + " v" + version;
    }
}
