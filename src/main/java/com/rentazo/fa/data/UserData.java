package com.rentazo.fa.data;

import com.rentazo.api.common.ServerIPAndPort;
import com.rentazo.api.settings.SDKSecuritySettingsListener;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.identity.provider.IdentityProviderAuthCodeAccessDetails;
import com.rentazo.fa.data.identity.provider.IdentityProviderUserAccessToken;

import java.util.List;

/**
 * High level user data class that delegates to {@link UserDataImpl}
 */
public class UserData extends UserDataImpl {
	/**
	 * Every constructor and override here passes straight through to UserDataImpl; the behavior
	 * lives there.
	 */
	public UserData() {
		super();
	}
	/**
	 * @param userAccessToken
	 * @param progressUpdater
	 */
	public UserData(IdentityProviderUserAccessToken userAccessToken, ProgressUpdater progressUpdater) {
		super(userAccessToken, progressUpdater);
	}

	//Auth Code Constructor
	public UserData(IdentityProviderUserAccessToken userAccessToken, IdentityProviderAuthCodeAccessDetails authCodeAccessDetails,
			ProgressUpdater progressUpdater){
		// Same as the token constructor but also carries the auth code access details.
		super(userAccessToken, authCodeAccessDetails, progressUpdater);
	}

	/**
	 * @param authenticationToken
	 */
	public UserData(String authenticationToken) {
		super(authenticationToken);
	}

	/**
	 * @param authenticationToken
	 * @param ipAddress
	 * @param ipPort
	 */
	public UserData(String authenticationToken, String ipAddress, int ipPort) {
		super(authenticationToken, ipAddress, ipPort);
	}

	/**
	 * @param userID
	 * @param password
	 * @param domain
	 * @param ipAddress
	 * @param ipPort
	 */
	public UserData(CryptStore userID, CryptStore password, String domain, String ipAddress, int ipPort) {
		super(userID, password, domain, ipAddress, ipPort);
	}

	/**
	 * @param userID
	 * @param password
	 * @param domain
	 * @param servers
	 */
	public UserData(CryptStore userID, CryptStore password, String domain, List<ServerIPAndPort> servers) {
		super(userID, password, domain, servers);
	}

	/**
	 * @param userStore
	 * @param passStore
	 * @param domain
	 */
	public UserData(CryptStore userStore, CryptStore passStore, String domain) {
		super(userStore, passStore, domain);
	}

	/**
	 * @param userStore
	 * @param passStore
	 * @param domain
	 * @param showTOW
	 * @param progressUpdater
	 */
	public UserData(CryptStore userStore, CryptStore passStore, String domain, boolean showTOW, ProgressUpdater progressUpdater) {
		super(userStore, passStore, domain, showTOW, progressUpdater);
	}

	/**
	 * @return the master user
	 */
	public static DataSource getMasterUser() {
		// The master user is static, so every UserData and UserDataImpl sees the same value.
		return UserDataImpl.getMasterUser();
	}
	/**
	 * Replaces the master user for all instances at once; isFeatureEnabled reads it on each call.
	 */
	public static void setMasterUser(DataSource masterUser) {
		UserDataImpl.setMasterUser(masterUser);
	}

	@Override
	public void setAuthenticationToken(String authenticationToken) {
		super.setAuthenticationToken(authenticationToken);
	}

	@Override
	public PortfolioData getPortfolio() {
		return super.getPortfolio();
	}

	@Override
	public void requestSecuritySettings(String userId, String domain, SDKSecuritySettingsListener listener) {
		super.requestSecuritySettings(userId, domain, listener);
	}
	
	/**
	 * Checks to see if the authentication token has expired
	 * @return True if the authentication token has expired, False otherwise
	 */
	@Override
	public boolean isAuthenticationTokenExpired() {
		return super.isAuthenticationTokenExpired();
	}
	
	/**
	 * Returns the authentication token for this user
	 * @return the authentication token for this user
	 */
	@Override
	public String getAuthenticationToken() {
		return super.getAuthenticationToken();
	}
	
	/**
	 * 
	 * @param featureId
	 * @return true if master user is available and feature is enabled
	 */
	public static boolean isFeatureEnabled(final int featureId){
		// Feature flags come from the master user, not from this class or any instance. With no
		// master user set, every feature reports disabled instead of throwing.
		final DataSource dataSource = getMasterUser();
		if(dataSource == null)
			return false;
		else
			return dataSource.isFeatureEnabled(featureId);
	}
	
	/**
	 * Sets the feature data for unit testing purposes
	 * 
	 * @param data
	 */
	@Override
	public void setFeatureDataForTesting(List<?> data) {
		// Meant for unit tests only; the feature data comes from the list passed in.
		super.setFeatureDataForTesting(data);
	}

}
