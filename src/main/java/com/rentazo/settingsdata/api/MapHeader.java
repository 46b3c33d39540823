package com.rentazo.settingsdata.api;

import com.rentazo.neovestworld.api.Header;

/**
 * A setting's header from the server while settings are matched at login, with the versions the
 * server and the cache have of it; a version is null until it is known.
 */
public class MapHeader {

    private final Header header;
    private Long serverVersion;
    private Long cacheVersion;
    private long serverMillis;

    public MapHeader(Header header) {
        this.header = header;
    }

    public Header getHeader() {
        return header;
    }

    public String getKey() {
        return header.toKey();
    }

    public Long getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(long serverVersion) {
        this.serverVersion = serverVersion;
    }

    public void setCacheVersion(long cacheVersion) {
        this.cacheVersion = cacheVersion;
    }

    public void setServerMillis(long serverMillis) {
        this.serverMillis = serverMillis;
    }

    @Override
    public String toString() {
        return getKey() + " server v" + serverVersion + " at " + serverMillis + ", cache v" + cacheVersion;
    }
}
