package com.rentazo.api.settings;

import com.rentazo.api.BaseServiceImpl;
import com.rentazo.api.SDKServiceFactory;
import com.rentazo.fa.data.UserData;

/**
 * Implements the SDKSettingsService API interface over the market data login's user data.
 */
public class SettingsServiceImpl extends BaseServiceImpl implements SDKSettingsService {

	public SettingsServiceImpl(SDKServiceFactory factory) {
		super(factory);
	}

	/**
	 * Needs a market data login. After shutdown the request is not sent and the listener is not
	 * called.
	 */
	@Override
	public void requestSecuritySettings(String userId, String domain, SDKSecuritySettingsListener listener) {
		if (isShutdown()) {
			return;
		}
		((UserData) factory.getUserData()).requestSecuritySettings(userId, domain, listener);
	}
}
