/*
 * Declares the contract for the application's central data source: it extends SettingsDataSource
 * with login and session state, server connections, credential stores, entitlements,
 * identity-provider tokens, third-party partner access and feature flags. Credentials such as the
 * password, the user ID, access tokens and the identity-provider client ID, secret and code
 * verifier are read back as CryptStore objects. CustomerFieldValueContainer relies on two members:
 * getHomeCompany supplies its default company key, and getCurrentServerConnection supplies the
 * company list it waits on. Much of the state comes in getter and setter pairs, plus add, remove
 * and replace methods for listeners and partner entries.
 */
package com.rentazo.fa.data;

import com.rentazo.api.settings.SDKSecuritySettingsListener;
import com.rentazo.connection.PendingRequestCollection;
import com.rentazo.connection.ServerWritePacket;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.fa.data.identity.provider.GrantType;
import com.rentazo.fa.data.identity.provider.IdentityProviderUserAccessToken;
import com.rentazo.fa.data.lme.LMECalendar;
import com.rentazo.fa.data.user.UserEntitlements;
import com.rentazo.service.entitlements.IntegratedHtmlEntitlement;
import com.rentazo.service.entitlements.RestEntitlement;
import com.rentazo.service.entitlements.ThirdPartyPartnerAccess;
import com.rentazo.service.tpp.TPPService;

import java.util.Date;
import java.util.List;

public interface DataSource extends SettingsDataSource {
  void requestSecuritySettings(String userId,
                               String domain,
                               SDKSecuritySettingsListener sdkSecuritySettingsChangedListener);

  SettingsDataSource getSettingsDataSourceObject();

  boolean isFeatureEnabled(Integer featureId);

  /**
   * CustomerFieldValueContainer calls getCompanyNamesMinusIdeaLink on this result each time a
   * company reports completion.
   */
  NServerConnection getCurrentServerConnection();

  /**
   * Connection-change listeners, like launch-window listeners, have matching add and remove
   * methods.
   */
  void addServerConnectionChangedListener(ServerConnectionChangedListener listener);

  void removeServerConnectionChangedListener(ServerConnectionChangedListener listener);

  PortfolioData getPortfolio();

  Object getSubscriber(Object object);

  void checkAccountExpiration();

  void setUserID(String userID);

  void setDomain(String domain);

  boolean isMarketDataDisabled();

  Object getSymbolSubscriber(Object object);

  boolean getShowTOW();

  /**
   * The password setter and changePassword take CryptStore values, while setIdPClientID and
   * setIdPClientSecret take plain Strings and are read back through their CryptStore getters.
   */
  void setPassword(CryptStore passwordStore);

  CryptStore getPasswordStore();

  @Override
  CryptStore getUserIDStore();

  boolean isCoMingleOpenBookData();

  Object getOELogon();

  void setOELogon(Object oeLogon);

  /**
   * login reports its outcome as an int. loginTo adds a force flag and takes its first timeout as
   * a String but the courtesy timeout as an int, so callers pass the two differently.
   */
  int login();

  String getAccountExpirationString();

  void changePassword(CryptStore newPasswordStore);

  int loginTo(boolean forceConnect, String timeout, int userCourtesyConTimeout);

  boolean isClientBusy();

  void cleanupSubscribers(SymbolData data);

  /**
   * CustomerFieldValueContainer uses this key whenever a caller passes a null company and for all
   * its no-argument getters.
   */
  CustomerFieldCompanyID getHomeCompany();

  void saveDefaultSymbology(String code);

  String getSavedDefaultSymbology();

  boolean hasViewedReleaseNotes();

  void setHasViewedReleaseNotes(boolean hasViewedNotes);

  boolean isCitrixUser();

  boolean isSharedLogin();

  /**
   * Pending request collections go in here and out through sendPendingRequests, which takes no
   * argument; sendAfterLogin takes a single packet instead.
   */
  void addPendingRequests(PendingRequestCollection pendingRequests);

  void sendPendingRequests();

  void setForceResolveOnResubscribe(boolean force);

  boolean isForceResolveOnResubscribe();

  boolean isLoggingIn();

  void sendAfterLogin(ServerWritePacket sendPacket);

  /**
   * Ports are added one at a time and queried by number, and no method here removes one.
   */
  void addRestrictedOEPort(int port);

  boolean isRestrictedOEPort(int port);

  boolean isRequire2FactorAuthentication();

  void doLaunchWindowFromURL(String sURL);

  void addLaunchWindowFromURLListener(LaunchWindowFromURLListener listener);

  void removeLaunchWindowFromURLListener(LaunchWindowFromURLListener listener);

  LMECalendar getLMECalendar();

  void addConnection(String server, int port);

  UserEntitlements getUserEntitlements();

  void setUserEntitlements(UserEntitlements newEntitlements);

  void setLayoutLoadTime(Date loadTime);

  Date getLayoutLoadTime();

  UserAndDomain getUserAndDomain();

  boolean getIs2017LoadFirstTime();

  void setIs2017LoadFirstTime(boolean isFirstTime);

  void setSeverConnectionInfo(String servers);

  String getSeverConnectionInfo();

  void dispose();

  void setUserAccessToken(CryptStore tokenStore);

  CryptStore getUserAccessToken();

  CryptStore getUserAccessToken(boolean encryptToken);

  void setAuthServiceIP(String authServiceIP);

  void setAuthServiceDNSName(String authServiceDNSName);

  /**
   * The getters select by env, while setAuthServiceIP and setAuthServiceDNSName take no env.
   */
  String getAuthServiceIP(String env);

  String getAuthServiceDNSName(String env);

  boolean getIsLoadFirstTime();

  void setIsLoadFirstTime(boolean isFirstTime);

  long getLoginEndMillis();

  long getLoginBeginMillis();

  /**
   * Takes no argument, so the implementation supplies the end time itself; getLoginBeginMillis has
   * no setter in this interface.
   */
  void setLoginEndMillis();

  long getSettingLoadCount();

  void setSettingLoadCount(long loadCount);

  long getSettingsDataTimeMillis();

  void setSettingsDataTimeMillis(long newSettingsDataTimeMils);

  long getMDLoginTimeMillis();

  String getOESystemName();

  void setOESystemName(String systemName);

  boolean featuresUseNetworkManager();

  IdentityProviderUserAccessToken getIdPUserToken();

  void setIdPUserToken(IdentityProviderUserAccessToken userTokenObject);

  RestServiceEntitlements getRestServiceEntitlements();

  void setRestServiceEntitlements(RestServiceEntitlements rse);

  void requestRestServiceEntitlements();

  boolean isAuthorizedExchange(int exchangeID);

  void initializeServices();

  void requestIdPAccessToken(GrantType grantType);

  CryptStore getIdPClientIDStore();

  void setIdPClientID(String value);

  CryptStore getIdPClientSecretStore();

  void setIdPClientSecret(String value);

  String getIdPURL();

  void setIdPURL(String value);

  boolean needTpp(String tppName);

  /**
   * addTpp, replaceTpp and getTpp share the same String key, while needTpp takes a partner name.
   */
  void addTpp(String key, ThirdPartyPartnerAccess tppAccess);

  ThirdPartyPartnerAccess getTpp(String key);

  boolean isThirdPartyEnabled();

  boolean isUsingIdentityProvider();

  RestEntitlement getRestServiceEntitlementById(String serviceId);

  TPPService getTppService(String key);

  void addTppService(String tppName, TPPService tppService);

  void requestBBGPriceMultipliers();

  List<BBGPriceMultiplier> getBBGPriceMultipliers();

  void setBBGPriceMultipliers(List<BBGPriceMultiplier> bbgPriceMultipliers);

  void setForcedPasswordChange(boolean value);

  boolean getForcedPasswordChange();

  void getIdPAccessTokenAfterPasswordChange();

  void initializeRestServices();

  void setIntegratedLoginCompany(String company);

  String getIntegratedLoginCompany();

  boolean isIntegratedLogin();

  CryptStore getIdPCodeVerifierStore();

  String getPFValidatorId();

  void setPFValidatorId(String pfValidatorIdFromLogin);

  String getPFAtmId();

  void setPFAtmId(String pfAtmIdFromLogin);

  String getPFEnvironment();

  void setPFEnvironment(String pfEnvFromLogin);

  void setIdpScope(String idpScopeString);

  String getIdpScope();

  void setIntegratedLogin(boolean isIntegratedLogin);

  void replaceTpp(String key, ThirdPartyPartnerAccess tppAccess);

  boolean getIsTppAccessLoaded();

  void setIsTppAccessLoaded(boolean isTppAccessLoaded);

  boolean isThridPartyUsed();

  void requestBBGTickIncrementOverrideExchanges();

  boolean isBBGTickIncrementOverrideExchange(int exchangeId);

  void setBBGTickIncrementOverrideExchanges(List<Integer> exchangeIds);

  void setQuitting(boolean isQuitting);

  boolean getQuitting();

  void setIsUsingNamedPipes(boolean isUsingNamedPipes, boolean afterSTE);

  boolean getIsUsingNamedPipes();

  List<IntegratedHtmlEntitlement> getIntegratedHtmlEntitlementList();

  IntegratedHtmlEntitlement getIntegratedHtmlEntitlement(String tppName);

  boolean hasIntegratedHtmlEntitlements();

  boolean isIntegratedHtmlEnabled();

  void setHtmlEntitlement(String tppName, IntegratedHtmlEntitlement iHtmlEntitlement);

  UserProxyData getUserProxyData();

  boolean isRestHtmlEntitlementsReady();

  void setSAPIUserCompany(int companyID);

  boolean getIsSAPIUser();

  void requestSAPIStatus();

  void requestSAPIFromSecondaryConnections();

  boolean isSAPIConnected();

  void setSAPIConnected(boolean isSAPIConnected);

  boolean getIsEmsAccessToken();

  void setIsEmsAccessToken(boolean isEmsAccessToken);

  void setPmsIntegratedLogin(boolean value);

  boolean isPmsIntegratedLogin();

  String getAuthenticationToken();

  RestEntitlement getRestServiceEntitlementByType(String serviceType);
}
