package com.rentazo.api.settings;

/**
 * The answer to a request for security settings: the server's error code, 0 when there is none,
 * and the settings, null on an error or when the user has none stored.
 */
public class SDKSecuritySettingsEvent {
    private final int errorCode;
    private final SecuritySettingsRecord record;

    public SDKSecuritySettingsEvent(int errorCode, SecuritySettingsRecord record) {
        this.errorCode = errorCode;
        this.record = record;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public SecuritySettingsRecord getRecord() {
        return record;
    }
}
