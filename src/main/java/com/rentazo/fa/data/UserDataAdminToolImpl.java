/*
 * Adapts a SettingsDataSource to the DataSource interface for an admin tool. Settings reads,
 * saves, deletes, batch operations, layout and template lookups, and user, domain and server
 * details are forwarded unchanged to the wrapped source held in the one final field. Many login,
 * connection, subscription, timing and account members instead call the private helper
 * blowUpToFix, which passes to SettingsDataController.blowUpToFixThis, and then return null, false
 * or zero. The remaining members neither delegate nor call the helper: they return fixed values or
 * have empty bodies. No state is kept beyond the wrapped source, so values handed to the
 * non-delegating setters are never seen again.
 */
package com.rentazo.fa.data;

import com.rentazo.api.settings.SDKSecuritySettingsListener;
import com.rentazo.connection.PendingRequestCollection;
import com.rentazo.connection.ServerWritePacket;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.identity.provider.GrantType;
import com.rentazo.fa.data.identity.provider.IdentityProviderUserAccessToken;
import com.rentazo.fa.data.lme.LMECalendar;
import com.rentazo.fa.data.properties.LayoutSettingsData;
import com.rentazo.fa.data.tm.template.TemplateLayout;
import com.rentazo.fa.data.tm.template.TemplateType;
import com.rentazo.fa.data.user.UserEntitlements;
import com.rentazo.microservice.db.UserObject;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.service.entitlements.RestEntitlement;
import com.rentazo.service.entitlements.ThirdPartyPartnerAccess;
import com.rentazo.service.tpp.TPPService;
import com.rentazo.settingsdata.api.HasASettingsData;
import com.rentazo.settingsdata.api.StatusComponent;

import java.util.Date;
import java.util.List;

/**
 * Implementation of settings data source for a client flexible
 * admin tool
 */
public class UserDataAdminToolImpl implements DataSource {

    /**
     * The single source that every delegating method forwards to. It is assigned once in the
     * constructor and never replaced, so all settings traffic through this object reaches the same
     * instance.
     */
    private final SettingsDataSource authServerData;

    /**
     * Stores the given source without checking it, so a null argument only surfaces when a
     * delegating method first dereferences the field.
     */
    public UserDataAdminToolImpl(SettingsDataSource dataSource) {
        authServerData = dataSource;
    }

    /**
     * Forwards to the wrapped source. The overload below passes forceLoop through as given, and
     * this class adds no saving logic of its own to either form.
     */
    @Override
    public void saveCurrentSettings() {
        authServerData.saveCurrentSettings();
    }

    @Override
    public void saveCurrentSettings(boolean forceLoop) {
        authServerData.saveCurrentSettings(forceLoop);
    }

    @Override
    @Deprecated
    public String getUserID() {
        return authServerData.getUserID();
    }

    /**
     * Unlike the neighbouring getters, this one does not consult the wrapped source: callers
     * always receive null, so code reading the password store through this object must handle a
     * null CryptStore.
     */
    @Override
    public CryptStore getPasswordStore() {
        return null;
    }

    @Override
    public CryptStore getUserIDStore() {
        return authServerData.getUserIDStore();
    }

    @Override
    public long getUserIDLong() {
        return authServerData.getUserIDLong();
    }

    @Override
    public String getDomain() {
        return authServerData.getDomain();
    }

    @Override
    public String getAuthServerName() {
        return authServerData.getAuthServerName();
    }

    @Override
    public String getSSServerName() {
        return authServerData.getSSServerName();
    }

    @Override
    public int getSSPort() {
        return authServerData.getSSPort();
    }

    @Override
    public String getCurrentSettingsUserID() {
        return authServerData.getCurrentSettingsUserID();
    }

    @Override
    public String getCurrentSettingsDomainID() {
        return authServerData.getCurrentSettingsDomainID();
    }

    /**
     * The int is passed straight through, so the valid range and the result for an unknown type
     * are whatever the wrapped source decides. The 2017 variant below goes to the source's
     * separate 2017 method.
     */
    @Override
    public SettingsCollection getSettingsCollection(int settingsCollectionType) {
        return authServerData.getSettingsCollection(settingsCollectionType);
    }

    @Override
    public SettingsCollection getSettingsCollection2017(int settingsCollectionType) {
        return authServerData.getSettingsCollection2017(settingsCollectionType);
    }

    /**
     * Passes the selected user unchanged, so the returned array and its handling of a null user
     * come entirely from the wrapped source.
     */
    @Override
    public SettingsCollection[] getSettingsCollectionArray(UserObject selectedUser) {
        return authServerData.getSettingsCollectionArray(selectedUser);
    }

    @Override
    public SettingsCollection[] getSettingsCollectionArray2017(UserObject selectedUser) {
        return authServerData.getSettingsCollectionArray2017(selectedUser);
    }

    /**
     * The four clearing variants that follow, with or without a selected user and in plain or 2017
     * form, are each a one-line forward. This class adds no confirmation or checks before settings
     * are cleared.
     */
    @Override
    public void clearAllSettings() {
        authServerData.clearAllSettings();
    }

    @Override
    public void clearAllSettings(UserObject selectedUser) {
        authServerData.clearAllSettings(selectedUser);
    }

    @Override
    public void clearAllSettings2017() {
        authServerData.clearAllSettings2017();
    }

    @Override
    public void clearAllSettings2017(UserObject selectedUser) {
        authServerData.clearAllSettings2017(selectedUser);
    }

    @Override
    public void moveSettingsAndRequestNew(UserObject selectedUserObject) {
        authServerData.moveSettingsAndRequestNew(selectedUserObject);
    }

    @Override
    public void restoreMySettings() {
        authServerData.restoreMySettings();
    }

    /**
     * Save and delete, in plain and 2017 forms, return the wrapped source's String result
     * untouched.
     */
    @Override
    public String saveSetting(SettingsData data) {
        return authServerData.saveSetting(data);
    }

    @Override
    public String saveSetting2017(SettingsData data) {
        return authServerData.saveSetting2017(data);
    }

    @Override
    public String deleteSetting(SettingsData data) {
        return authServerData.deleteSetting(data);
    }

    @Override
    public String deleteSetting2017(SettingsData data) {
        return authServerData.deleteSetting2017(data);
    }

    /**
     * The write2017Table flag and the status component go through as given, so the choice of
     * target table and any progress reporting rest with the wrapped source. The returned list is
     * the source's own result.
     */
    @Override
    public List<String> batchSave(List<HasASettingsData> entityList, UserObject toUser, boolean write2017Table, StatusComponent status) {
        return authServerData.batchSave(entityList, toUser, write2017Table, status);
    }

    /**
     * Mirrors batchSave, forwarding fromUser in the user position along with the same flag and
     * status component.
     */
    @Override
    public List<String> batchDelete(List<HasASettingsData> entityList, UserObject fromUser, boolean write2017Table, StatusComponent status) {
        return authServerData.batchDelete(entityList, fromUser, write2017Table, status);
    }

    @Override
    public boolean isOtherUsersSetting() {
        return authServerData.isOtherUsersSetting();
    }

    @Override
    public List<LayoutSettingsData> getLayouts() {
        return authServerData.getLayouts();
    }

    @Override
    public List<TemplateLayout> getTemplates(TemplateType templateType) {
        return authServerData.getTemplates(templateType);
    }

    /**
     * The message string is forwarded without parsing or filtering.
     */
    @Override
    public void triggerByMessage(String msg) {
        authServerData.triggerByMessage(msg);
    }

    /**
     * Also read by getTempView2017Tables further down, so those two answers always agree.
     */
    @Override
    public boolean getUses2017Tables() {
        return authServerData.getUses2017Tables();
    }

    @Override
    public String getLastLoginInfo() {
        return authServerData.getLastLoginInfo();
    }

    /**
     * Shared by many members below so that each of them ends in one call to
     * SettingsDataController.blowUpToFixThis. It is static because it needs no state from this
     * object.
     */
    private static void blowUpToFix() {
        SettingsDataController.blowUpToFixThis();
    }

    /**
     * None of the user, the domain or the listener is used. The only action is the helper call, so
     * the listener gets no callback from this method.
     */
    @Override
    public void requestSecuritySettings(String userID, String domain, SDKSecuritySettingsListener listener) {
        blowUpToFix();
    }

    /**
     * Does not hand out the wrapped source held in the field. After the helper call it returns
     * null.
     */
    @Override
    public SettingsDataSource getSettingsDataSourceObject() {
        blowUpToFix();
        return null;
    }

    /**
     * Reports every feature as enabled for any argument, including null, because the Integer is
     * never read or unboxed.
     */
    @Override
    public boolean isFeatureEnabled(Integer featureInteger) {
        return true;
    }

    /**
     * Like the members that follow, this one calls the helper and, if that call returns, yields a
     * fixed default. Here the default is null.
     */
    @Override
    public NServerConnection getCurrentServerConnection() {
        blowUpToFix();
        return null;
    }

    /**
     * Listeners are not stored, so add and remove have no effect beyond the helper call.
     */
    @Override
    public void addServerConnectionChangedListener(ServerConnectionChangedListener listener) {
        blowUpToFix();
    }

    @Override
    public void removeServerConnectionChangedListener(ServerConnectionChangedListener listener) {
        blowUpToFix();
    }

    @Override
    public PortfolioData getPortfolio() {
        blowUpToFix();
        return null;
    }

    @Override
    public Object getSubscriber(Object subscriberKey) {
        blowUpToFix();
        return null;
    }

    @Override
    public void checkAccountExpiration() {
        blowUpToFix();
    }

    /**
     * The user ID and domain setters do not reach the wrapped source. A value set here is not seen
     * by getUserID or getDomain, which still read from that source.
     */
    @Override
    public void setUserID(String userID) {
        blowUpToFix();
    }

    @Override
    public void setDomain(String domain) {
        blowUpToFix();
    }

    @Override
    public boolean isMarketDataDisabled() {
        blowUpToFix();
        return false;
    }

    @Override
    public boolean featuresUseNetworkManager() {
        blowUpToFix();
        return false;
    }

    @Override
    public Object getSymbolSubscriber(Object subscriberKey) {
        blowUpToFix();
        return null;
    }

    @Override
    public boolean getShowTOW() {
        blowUpToFix();
        return false;
    }

    @Override
    public void setPassword(CryptStore passwordStore) {
        blowUpToFix();
    }

    @Override
    public boolean isCoMingleOpenBookData() {
        blowUpToFix();
        return false;
    }

    @Override
    public Object getOELogon() {
        blowUpToFix();
        return null;
    }

    @Override
    public void setOELogon(Object oeLogon) {
        blowUpToFix();
    }

    /**
     * Returns 0 after the helper call. loginTo below does the same and ignores its connection name
     * and port.
     */
    @Override
    public int login() {
        blowUpToFix();
        return 0;
    }

    @Override
    public String getAccountExpirationString() {
        blowUpToFix();
        return null;
    }

    @Override
    public void changePassword(CryptStore password) {
        blowUpToFix();
    }

    @Override
    public int loginTo(boolean existingConnection, String connectionName, int connectionPort) {
        blowUpToFix();
        return 0;
    }

    @Override
    public boolean isClientBusy() {
        blowUpToFix();
        return false;
    }

    @Override
    public void cleanupSubscribers(SymbolData subscribersSymbolData) {
        blowUpToFix();
    }

    @Override
    public CustomerFieldCompanyID getHomeCompany() {
        blowUpToFix();
        return null;
    }

    @Override
    public void saveDefaultSymbology(String symbology) {
        blowUpToFix();
    }

    @Override
    public String getSavedDefaultSymbology() {
        blowUpToFix();
        return null;
    }

    @Override
    public boolean hasViewedReleaseNotes() {
        blowUpToFix();
        return false;
    }

    @Override
    public void setHasViewedReleaseNotes(boolean hasViewed) {
        blowUpToFix();
    }

    @Override
    public boolean isCitrixUser() {
        blowUpToFix();
        return false;
    }

    @Override
    public boolean isSharedLogin() {
        blowUpToFix();
        return false;
    }

    /**
     * Pending requests passed in are not queued, and sendPendingRequests has nothing to send. Both
     * only call the helper.
     */
    @Override
    public void addPendingRequests(PendingRequestCollection pendingRequests) {
        blowUpToFix();
    }

    @Override
    public void sendPendingRequests() {
        blowUpToFix();
    }

    @Override
    public void setForceResolveOnResubscribe(boolean forceResolveOnResubscribe) {
        blowUpToFix();
    }

    @Override
    public boolean isForceResolveOnResubscribe() {
        blowUpToFix();
        return false;
    }

    @Override
    public boolean isLoggingIn() {
        blowUpToFix();
        return false;
    }

    /**
     * The packet is ignored, so nothing is held back for delivery after a login.
     */
    @Override
    public void sendAfterLogin(ServerWritePacket packet) {
        blowUpToFix();
    }

    @Override
    public void addRestrictedOEPort(int oePort) {
        blowUpToFix();
    }

    @Override
    public boolean isRestrictedOEPort(int oePort) {
        blowUpToFix();
        return false;
    }

    @Override
    public boolean isRequire2FactorAuthentication() {
        blowUpToFix();
        return false;
    }

    @Override
    public void doLaunchWindowFromURL(String launchString) {
        blowUpToFix();
    }

    @Override
    public void addLaunchWindowFromURLListener(LaunchWindowFromURLListener listener) {
        blowUpToFix();
    }

    @Override
    public void removeLaunchWindowFromURLListener(LaunchWindowFromURLListener listener) {
        blowUpToFix();
    }

    @Override
    public LMECalendar getLMECalendar() {
        blowUpToFix();
        return null;
    }

    @Override
    public void addConnection(String hostName, int portNumber) {
        blowUpToFix();
    }

    @Override
    public UserEntitlements getUserEntitlements() {
        blowUpToFix();
        return null;
    }

    @Override
    public void setUserEntitlements(UserEntitlements userEntitlements) {
        blowUpToFix();
    }

    @Override
    public void setLayoutLoadTime(Date time) {
        blowUpToFix();
    }

    @Override
    public Date getLayoutLoadTime() {
        blowUpToFix();
        return null;
    }

    @Override
    public UserAndDomain getUserAndDomain() {
        blowUpToFix();
        return null;
    }

    @Override
    public boolean getIs2017LoadFirstTime() {
        blowUpToFix();
        return false;
    }

    @Override
    public void setIs2017LoadFirstTime(boolean is2017LoadFirstTime) {
        blowUpToFix();
    }

    @Override
    public void setSeverConnectionInfo(String value) {
        blowUpToFix();
    }

    @Override
    public String getSeverConnectionInfo() {
        blowUpToFix();
        return null;
    }

    @Override
    public void dispose() {
        blowUpToFix();
    }

    /**
     * Routes to the boolean overload with false, so it ends in the same helper call and null
     * result as that overload.
     */
    @Override
    public CryptStore getUserAccessToken() {
        return getUserAccessToken(false);
    }

    @Override
    public void setUserAccessToken(CryptStore userAccessToken) {
        blowUpToFix();
    }

    @Override
    public CryptStore getUserAccessToken(boolean isPingFederate) {
        blowUpToFix();
        return null;
    }

    @Override
    public void setAuthServiceIP(String authServiceIP) {
        blowUpToFix();
    }

    @Override
    public void setAuthServiceDNSName(String authServiceDNSName) {
        blowUpToFix();
    }

    @Override
    public String getAuthServiceIP(String authServiceIPPortion) {
        blowUpToFix();
        return null;
    }

    @Override
    public String getAuthServiceDNSName(String authServiceDNSPortion) {
        blowUpToFix();
        return null;
    }

    @Override
    public void setIsLoadFirstTime(boolean value) {
        blowUpToFix();
    }

    @Override
    public boolean getIsLoadFirstTime() {
        blowUpToFix();
        return false;
    }

    @Override
    public long getLoginEndMillis() {
        blowUpToFix();
        return 0;
    }

    @Override
    public long getLoginBeginMillis() {
        blowUpToFix();
        return 0;
    }

    /**
     * Takes no argument and records nothing. getLoginEndMillis above still returns 0 after it is
     * called.
     */
    @Override
    public void setLoginEndMillis() {
        blowUpToFix();
    }

    @Override
    public long getSettingLoadCount() {
        blowUpToFix();
        return 0;
    }

    @Override
    public void setSettingLoadCount(long time) {
        blowUpToFix();
    }

    @Override
    public long getSettingsDataTimeMillis() {
        blowUpToFix();
        return 0;
    }

    @Override
    public void setSettingsDataTimeMillis(long time) {
        blowUpToFix();
    }

    @Override
    public long getMDLoginTimeMillis() {
        blowUpToFix();
        return 0;
    }

    /**
     * The value is not stored. getTempView2017Tables below ignores it and answers from
     * getUses2017Tables instead.
     */
    @Override
    public void setTempView2017Tables(boolean value) {
        blowUpToFix();
    }

    /**
     * Follows the wrapped source through getUses2017Tables, so the answer changes whenever the
     * source's answer changes, regardless of any earlier setTempView2017Tables call.
     */
    @Override
    public boolean getTempView2017Tables() {
        return getUses2017Tables();
    }

    /**
     * From here to the end, no member calls the helper or the wrapped source. Getters return null
     * or false, and setters and request methods have empty bodies, so values passed in are
     * dropped.
     */
    @Override
    public String getOESystemName() {
        return null;
    }

    @Override
    public void setOESystemName(String oeSystemName) {

    }

    @Override
    public IdentityProviderUserAccessToken getIdPUserToken() {
        return null;
    }

    @Override
    public void setIdPUserToken(IdentityProviderUserAccessToken pfUserToken) {

    }

    @Override
    public RestServiceEntitlements getRestServiceEntitlements() {
        return null;
    }

    @Override
    public void initializeServices() {

    }

    @Override
    public void setRestServiceEntitlements(RestServiceEntitlements userServiceEntitlements) {

    }

    @Override
    public void requestRestServiceEntitlements() {

    }

    /**
     * The grant type is ignored and no token is requested, so getIdPUserToken keeps returning null
     * afterwards.
     */
    @Override
    public void requestIdPAccessToken(GrantType grantType) {

    }

    /**
     * Every exchange ID, including zero and negatives, is reported as not authorized.
     */
    @Override
    public boolean isAuthorizedExchange(int exchangeID) {
        return false;
    }

    @Override
    public CryptStore getIdPClientIDStore() {
        return null;
    }

    @Override
    public void setIdPClientID(String pfClientID) {

    }

    @Override
    public CryptStore getIdPClientSecretStore() {
        return null;
    }

    @Override
    public void setIdPClientSecret(String pfClientSecret) {

    }

    @Override
    public String getIdPURL() {
        return null;
    }

    @Override
    public void setIdPURL(String pfURL) {

    }

    /**
     * Answers false for any service type, including null, without reading the argument.
     */
    @Override
    public boolean needTpp(String tppServiceType) {
        return false;
    }

    /**
     * Accessors passed to addTpp or replaceTpp are discarded, so getTpp returns null for every
     * service type.
     */
    @Override
    public void addTpp(String serviceType, ThirdPartyPartnerAccess thirdPartyPartnerAccess) {

    }

    @Override
    public ThirdPartyPartnerAccess getTpp(String serviceType) {
        return null;
    }

    @Override
    public boolean isThirdPartyEnabled() {
        return false;
    }

    @Override
    public boolean isUsingIdentityProvider() {
        return false;
    }

    @Override
    public RestEntitlement getRestServiceEntitlementById(String entitlementId) {
        return null;
    }

    @Override
    public TPPService getTppService(String serviceType) {
        return null;
    }

    /**
     * A TPPService added here is not kept either, so getTppService returns null for every service
     * type.
     */
    @Override
    public void addTppService(String serviceType, TPPService tppService) {

    }

    @Override
    public void requestBBGPriceMultipliers() {

    }

    /**
     * Callers get null rather than an empty list, so iterating the result needs a null check
     * first.
     */
    @Override
    public List<BBGPriceMultiplier> getBBGPriceMultipliers() {
        return null;
    }

    @Override
    public void setBBGPriceMultipliers(List<BBGPriceMultiplier> priceMultiplierList) {

    }

    @Override
    public void setForcedPasswordChange(boolean forcedPasswordChange) {

    }

    @Override
    public boolean getForcedPasswordChange() {
        return false;
    }

    @Override
    public void getIdPAccessTokenAfterPasswordChange() {

    }

    @Override
    public void initializeRestServices() {

    }

    @Override
    public void setIntegratedLoginCompany(String company) {

    }

    @Override
    public String getIntegratedLoginCompany() {
        return null;
    }

    @Override
    public boolean isIntegratedLogin() {
        return false;
    }

    @Override
    public CryptStore getIdPCodeVerifierStore() {
        return null;
    }

    @Override
    public String getPFValidatorId() {
        return null;
    }

    @Override
    public void setPFValidatorId(String pfValidatorId) {

    }

    @Override
    public String getPFAtmId() {
        return null;
    }

    @Override
    public void setPFAtmId(String pfAtmId) {

    }

    @Override
    public String getPFEnvironment() {
        return null;
    }

    @Override
    public void setPFEnvironment(String pfEnvironment) {

    }

    @Override
    public void setIntegratedLogin(boolean integratedLogin) {

    }

    @Override
    public void replaceTpp(String serviceType, ThirdPartyPartnerAccess thirdPartyPartnerAccess) {

    }

    @Override
    public boolean getIsTppAccessLoaded() { return false;
    }

    @Override
    public void setIsTppAccessLoaded(boolean isTppAccessLoaded) {

    }

    @Override
    public boolean isThridPartyUsed() {
        return false;
    }

    @Override
    public void requestBBGTickIncrementOverrideExchanges() {

    }

    /**
     * Always false, whatever the exchange, because setBBGTickIncrementOverrideExchanges below
     * keeps no list.
     */
    @Override
    public boolean isBBGTickIncrementOverrideExchange(int exchangeID) {
        return false;
    }

    @Override
    public void setBBGTickIncrementOverrideExchanges(List<Integer> overrideExchanges) {

    }

    @Override
    public void setQuitting(boolean quitting) {

    }

    @Override
    public boolean getQuitting() {
        return false;
    }

    /**
     * Both flags are ignored. getIsUsingNamedPipes and getIsEmsAccessToken still return false
     * afterwards.
     */
    @Override
    public void setIsUsingNamedPipes(boolean usingNamedPipes, boolean isEmsAccessToken) {

    }

    @Override
    public boolean getIsUsingNamedPipes() {
        return false;
    }

    /**
     * Returns null rather than an empty list, so hasIntegratedHtmlEntitlements being false is the
     * simpler check for callers.
     */
    @Override
    public List<IntegratedHtmlEntitlement> getIntegratedHtmlEntitlementList() {
        return null;
    }

    @Override
    public void setHtmlEntitlement(String entitlementId, IntegratedHtmlEntitlement newEntitlement) {

    }

    @Override
    public IntegratedHtmlEntitlement getIntegratedHtmlEntitlement(String entitlementId) {
        return null;
    }

    @Override
    public boolean hasIntegratedHtmlEntitlements() {
        return false;
    }

    @Override
    public boolean isIntegratedHtmlEnabled() {
        return false;
    }

    @Override
    public boolean isRestHtmlEntitlementsReady() {
        return false;
    }

    @Override
    public UserProxyData getUserProxyData() {
        return null;
    }

    /**
     * No company is recorded, so getIsSAPIUser stays false. requestSAPIStatus and setSAPIConnected
     * likewise leave isSAPIConnected false.
     */
    @Override
    public void setSAPIUserCompany(int sapiUserCompany) {

    }

    @Override
    public boolean getIsSAPIUser() {
        return false;
    }

    @Override
    public void requestSAPIStatus() {

    }

    @Override
    public boolean isSAPIConnected() {
        return false;
    }

    @Override
    public void setSAPIConnected(boolean sapiConnected) {

    }

    @Override
    public void requestSAPIFromSecondaryConnections() {

    }

    @Override
    public boolean getIsEmsAccessToken() {
        return false;
    }

    @Override
    public void setIsEmsAccessToken(boolean isEmsAccessToken) {

    }

    @Override
    public void setPmsIntegratedLogin(boolean pmsIntegratedLogin) {

    }

    @Override
    public boolean isPmsIntegratedLogin() {
        return false;
    }

    /**
     * No token is held, so every call returns null.
     */
    @Override
    public String getAuthenticationToken() {
        return null;
    }

    @Override
    public RestEntitlement getRestServiceEntitlementByType(String entitlementType) {
        return null;
    }

    /**
     * The scope is dropped, and getIdpScope returns null both before and after any call here.
     */
    @Override
    public void setIdpScope(String scope) {}

    @Override
    public String getIdpScope() { return null; }
}
