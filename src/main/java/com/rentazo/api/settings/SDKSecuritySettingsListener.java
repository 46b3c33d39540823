package com.rentazo.api.settings;

/**
 * Receives the answer to a request for a user's order entry security settings.
 */
public interface SDKSecuritySettingsListener {
    void securitySettingsResponse(SDKSecuritySettingsEvent event);
}
