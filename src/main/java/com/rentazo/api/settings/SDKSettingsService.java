package com.rentazo.api.settings;

/**
 * The SDK's settings service.
 */
public interface SDKSettingsService {

	void shutdown();

	/**
	 * Requests the order entry security settings of a user. The listener is answered once, with
	 * error 4110 when the logged in user has no rights to the user's domain.
	 */
	void requestSecuritySettings(String userId, String domain, SDKSecuritySettingsListener listener);
}
