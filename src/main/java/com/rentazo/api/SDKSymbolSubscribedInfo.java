package com.rentazo.api;

/**
 * The user and domain a symbol subscription is reported for when the SDK subscribes on behalf of
 * another user.
 */
public class SDKSymbolSubscribedInfo {
	public final String onBehalfOfUsername;
	public final String onBehalfOfDomain;

	public SDKSymbolSubscribedInfo(String onBehalfOfUsername, String onBehalfOfDomain) {
		this.onBehalfOfUsername = onBehalfOfUsername;
		this.onBehalfOfDomain = onBehalfOfDomain;
	}
}
