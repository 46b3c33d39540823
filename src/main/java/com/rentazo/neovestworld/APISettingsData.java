package com.rentazo.neovestworld;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.rentazo.neovestworld.api.Header;

import java.util.Properties;

/**
 * One setting as the settings server keeps it: its header and its data, compressed. Asked for
 * with decode_blob, the server also sends the setting's properties.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class APISettingsData {

    private Header header;
    private byte[] blob;
    private Properties settingsObject;

    /** For reading from JSON. */
    protected APISettingsData() {
    }

    public APISettingsData(Header header) {
        this.header = header;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header header) {
        this.header = header;
    }

    public byte[] getBlob() {
        return blob;
    }

    public void setBlob(byte[] blob) {
        this.blob = blob;
    }

    /** Whether the blob is compressed. */
    public boolean isCompressed() {
        return true;
    }

    /** The setting's properties, when the server sent them; otherwise null. */
    public Properties getSettingsObject() {
        return settingsObject;
    }

    public void setSettingsObject(Properties settingsObject) {
        this.settingsObject = settingsObject;
    }

    public String toKey() {
        return header.toKey();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + header + ", " + (blob == null ? 0 : blob.length) + " bytes}";
    }
}
