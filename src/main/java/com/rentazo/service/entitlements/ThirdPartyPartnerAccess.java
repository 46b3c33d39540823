/*
 * Holds one third-party partner's identity-provider connection details (partner id, URL, client
 * id, client secret and an optional scope) together with the access token obtained with them. The
 * details come from a JSON node or from constructor arguments, and the client id and secret are
 * wrapped in CryptStore. The token is either set through setUserAccessToken or fetched by
 * getTokenDetails, which passes this object to IdentityProviderController with the
 * client-credentials grant. The has* checks decide readiness, with hasAllNeededItems requiring a
 * non-empty id, client id and secret plus an https URL. setClientId, setClientSecret,
 * setUserAccessToken and destroy call destroy on the held CryptStore or token before replacing or
 * dropping it.
 */
package com.rentazo.service.entitlements;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.base.Strings;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.identity.provider.GrantType;
import com.rentazo.fa.data.identity.provider.IdentityProviderController;
import com.rentazo.fa.data.identity.provider.IdentityProviderUserAccessToken;
import com.rentazo.util.StringOut;

public class ThirdPartyPartnerAccess {

	private String pfUrl;
	private String tppID;
	private CryptStore clientId;
	private CryptStore clientSecret;
	// Optional scope for client credentials request.
	private String scope;
	private IdentityProviderUserAccessToken tppAccessToken;

	/**
	 * Create third party partner container for holding TPP's details along with it's PF access token
	 */
	public ThirdPartyPartnerAccess(JsonNode tokenNode) {
		// A JSON null node leaves every field null, so every has* check returns false.
		if (tokenNode.isNull()) {
			this.pfUrl = null;
			this.tppID = null;
			this.clientId = null;
			this.clientSecret = null;
			this.scope = null;
		} else {
			// The tppID, url, clientID and clientSecret keys must all exist: get returns null for
			// an absent key and asText on it throws NullPointerException, while a JSON null value
			// yields null through asText(null).
			this.tppID = tokenNode.get("tppID").asText(null);
			this.pfUrl = tokenNode.get("url").asText(null);
			String tempString = tokenNode.get("clientID").asText(null);
			this.clientId = (tempString == null) ? null : new CryptStore(tempString);
			tempString = tokenNode.get("clientSecret").asText(null);
			this.clientSecret = (tempString == null) ? null : new CryptStore(tempString);
			// Scope is optional: only a present, non-null key is read, otherwise the field stays
			// null.
			if (tokenNode.hasNonNull("scope")) {
				this.scope = tokenNode.get("scope").asText(null);
			}
		}
	}

	/**
	 * Same as the five-argument constructor with a null scope, so hasScope returns false.
	 */
	public ThirdPartyPartnerAccess(String tppId, String clientId, String clientSecret, String pfUrl) {
		this.pfUrl = pfUrl;
		this.tppID = tppId;
		this.clientId = (clientId == null) ? null : new CryptStore(clientId);
		this.clientSecret = (clientSecret == null) ? null : new CryptStore(clientSecret);
		this.scope = null;
	}

	public ThirdPartyPartnerAccess(String tppId, String clientId, String clientSecret, String pfUrl, String scope) {
		this.pfUrl = pfUrl;
		this.tppID = tppId;
		this.clientId = (clientId == null) ? null : new CryptStore(clientId);
		this.clientSecret = (clientSecret == null) ? null : new CryptStore(clientSecret);
		this.scope = scope;
	}

	/**
	 * @return true if there is no token or the token requires a client secret refresh
	 */
	public boolean getRequiresNewSecretId() {
		return (tppAccessToken == null || tppAccessToken.getClientSecretIdRefresh());
	}

	/**
	 * 
	 * @return true if tppId exists
	 */
	public boolean hasTppId() {
		return !Strings.isNullOrEmpty(tppID);
	}

	/**
	 * 
	 * @return true if clientId exists
	 */
	public boolean hasClientId() {
		return (clientId != null && !clientId.isNullOrEmpty());
	}

	/**
	 * 
	 * @return true if clientSecret exists
	 */
	public boolean hasClientSecret() {
		return (clientSecret != null && !clientSecret.isNullOrEmpty());
	}

	/**
	 * 
	 * @return true if PF URL exists and is HTTPS
	 */
	public boolean hasValidUrl() {
		return (!Strings.isNullOrEmpty(pfUrl) && pfUrl.startsWith("https://"));
	}

	/**
	 * 
	 * @return true if have TPPed, ClientId, ClientSecret and PF URL
	 */
	public boolean hasAllNeededItems() {
		return (hasTppId() && hasClientId() && hasClientSecret() && hasValidUrl());
	}

	/**
	 * 
	 * @return true if valid and complete PF access token exists
	 */
	public boolean hasValidToken() {
		return (tppAccessToken != null && !tppAccessToken.isAccessTokenNullOrEmpty());
	}

	/**
	 * 
	 * @return true if valid and complete PF refresh token exists
	 */
	public boolean hasValidRefreshToken() {
		return (tppAccessToken != null && !tppAccessToken.isRefreshTokenNullOrEmpty());
	}

	/**
	 * 
	 * @return true if scope exists
	 */
	public boolean hasScope() {
		return (!Strings.isNullOrEmpty(scope));
	}

	public String getUrl() {
		return this.pfUrl;
	}

	public String getTppID() {
		return this.tppID;
	}

	public CryptStore getClientId() {
		return this.clientId;
	}

	public CryptStore getClientSecret() {
		return this.clientSecret;
	}

	public IdentityProviderUserAccessToken getTppAccessToken() {
		return tppAccessToken;
	}

	public String getScope() {
		return this.scope;
	}

	public CryptStore getAccessToken() {
		// Returns null rather than an empty CryptStore when the token is absent or holds no access
		// token.
		return (hasValidToken()) ? this.tppAccessToken.getAccessToken() : null;
	}

	public boolean isTokenExpired() {
		// Unlike getAccessToken there is no null guard, so a token must be set or fetched first or
		// this throws NullPointerException.
		return this.tppAccessToken.isTokenExpired();
	}

	public void setUserAccessToken(IdentityProviderUserAccessToken tppAccessToken) {
		// The previous token is destroyed before the reference is replaced, so any caller still
		// holding it must not reuse it.
		if (this.tppAccessToken != null) this.tppAccessToken.destroy();
		this.tppAccessToken = tppAccessToken;
	}

	/**
	 * print out details
	 */
	public void printThirdPartyPartnerAccess() {
		// Complete details print only at debug level 2, so with TPP_DEBUG_LEVEL below 2 nothing
		// appears, while the missing-details message always prints.
		if (hasAllNeededItems()) {
			printDebug("tppID:\t\t\t" + tppID, 2);
			printDebug("pfUrl:\t\t\t" + pfUrl, 2);
			printDebug("clientId:\t\t" + clientId.toString(), 2);
			printDebug("clientSecret:\t" + clientSecret.toString(), 2);
			if (hasScope()) printDebug("sope:\t" + scope, 2);
		} else {
			printDebug("** ThirdPartyPartnerAccess is MISSING details **");
		}
	}

	/**
	 * Call IDP to get third party token
	 */
	public void getTokenDetails() {
		printDebug("** ThirdPartyPartnerAccess Call to get TPP access token for " + getTppID() + " **");
		// The returned token overwrites the field directly, without the destroy of the old token
		// that setUserAccessToken performs.
		this.tppAccessToken = IdentityProviderController.requestUserAccessToken(GrantType.CLIENT_CREDENTIALS, this);
		// A null result and a non-empty other-error both count as failure; either is only logged,
		// and the field keeps whatever was returned.
		if (this.tppAccessToken == null || !Strings.isNullOrEmpty(this.tppAccessToken.getOtherError())) {
			printDebug(
					"** ThirdPartyPartnerAccess for " + getTppID() + " FAILED getting PF token, fix in entitlements service");
			printDebug("** Ping Federate Error: "
					+ (this.tppAccessToken == null ? null : this.tppAccessToken.getOtherError()));
		}
	}

	public String getOtherError() {
		// Requires a token to be present; with none set this throws NullPointerException.
		return tppAccessToken.getOtherError();
	}

	/**
	 * After this every has* check returns false and getAccessToken returns null; the setters can
	 * refill the details.
	 */
	public void destroy() {
		this.pfUrl = null;
		this.tppID = null;
		this.scope = null;
		if (this.clientId != null) {
			this.clientId.destroy();
			this.clientId = null;
		}
		if (this.clientSecret != null) {
			this.clientSecret.destroy();
			this.clientSecret = null;
		}
		if (this.tppAccessToken != null) {
			this.tppAccessToken.destroy();
			this.tppAccessToken = null;
		}
	}

	public void setClientId(String value) {
		if (this.clientId != null) {
			this.clientId.destroy();
			this.clientId = null;
		}
		// A null value leaves clientId null, so hasClientId returns false.
		if (value != null) this.clientId = new CryptStore(value);
	}

	public void setClientSecret(String value) {
		if (this.clientSecret != null) {
			this.clientSecret.destroy();
			this.clientSecret = null;
		}
		if (value != null) this.clientSecret = new CryptStore(value);
	}

	public void setUrl(String value) {
		this.pfUrl = value;
	}

	public void setScope(String value) {
		this.scope = value;
	}

	private void printDebug(String text, int debugLevel) {
		// For example, with TPP_DEBUG_LEVEL at 1 a level-2 message is dropped, while the
		// one-argument form always prints.
		if (debugLevel <= RestEntitlementConstants.TPP_DEBUG_LEVEL) {
			printDebug(text);
		}
	}

	private void printDebug(String text) {
		StringOut.println(ThirdPartyPartnerAccess.class.getSimpleName() + ": " + text);
	}

}
