/*
 * Holds the per-login state for exchanging an authorization code for a token. The state id, client
 * id, code verifier and received auth code live in CryptStore containers, while the redirect and
 * token URLs are plain strings. A caller fills the fields through the constructor or initDetails.
 * setAuthCode or setResponse then records the outcome, setting the response code, the message and
 * hasValidAuthCode, and flipping isCompleted. Proxy settings are forwarded to a held
 * UserProxyData, and destroy wipes the containers and the proxy data and nulls their references.
 */
package com.rentazo.fa.data.identity.provider;

import com.rentazo.fa.data.UserProxyData;
import com.rentazo.fa.data.crypt.CryptStore;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Data store class holding the details needed to get the access token for an
 * authorization code login.
 */
public class IdentityProviderAuthCodeAccessDetails {

    /**
     * Replaced only under authCodeLockObject in setAuthCode, where the previous container is
     * destroyed before the new one is stored.
     */
    private CryptStore authCode;
    private CryptStore stateId;
    // Guards updates to the auth code.
    private Object authCodeLockObject = new Object();

    private CryptStore clientId;
    private String redirectUrl;
    private String seondaryRedirectUrl;
    private String tokenUrl;
    private CryptStore codeVerifier;
    /**
     * Atomic flags so readers on other threads see the latest value without taking the auth code
     * lock.
     */
    private AtomicBoolean isUsedSecondaryRedirectUrl = new AtomicBoolean(false);
    private AtomicBoolean isCompleted = new AtomicBoolean(false);
    private UserProxyData userProxyData = new UserProxyData();
    private int responseCode;
    private String responseStr;
    private String integratedLoginCompany;
    /**
     * Starts true, so hasValidAuthCode reports true before any response is recorded. Only
     * setResponse changes it.
     */
    private AtomicBoolean hasValidAuthCode = new AtomicBoolean(true);

    public IdentityProviderAuthCodeAccessDetails() {
        // Does nothing.
    }

    /**
     * responseCode starts at 200 and responseStr at null, so getResponseCode reads 200 before any
     * code arrives. authCode stays null until setAuthCode is called.
     */
    public IdentityProviderAuthCodeAccessDetails(final String stateId, final String redirectUrl,
                                                 final String seondaryRedirectUrl, final String clientID, final String codeVerifier, final String tokenUrl,
                                                 final String integratedLoginCompany) {
        this.stateId = new CryptStore(stateId);
        this.clientId = new CryptStore(clientID);
        this.redirectUrl = redirectUrl;
        this.seondaryRedirectUrl = seondaryRedirectUrl;
        this.tokenUrl = tokenUrl;
        this.codeVerifier = new CryptStore(codeVerifier);
        this.responseCode = 200;
        this.responseStr = null;
        this.integratedLoginCompany = integratedLoginCompany;
    }

    /**
     * Assigns the same fields as the constructor, so a default-built instance can be filled later.
     * It leaves authCode, userProxyData and the three atomic flags as they were.
     */
    public void initDetails(final String stateId, final String redirectUrl,
                                                 final String seondaryRedirectUrl, final String clientID, final String codeVerifier, final String tokenUrl,
                                                 final String integratedLoginCompany) {
        this.stateId = new CryptStore(stateId);
        this.clientId = new CryptStore(clientID);
        this.redirectUrl = redirectUrl;
        this.seondaryRedirectUrl = seondaryRedirectUrl;
        this.tokenUrl = tokenUrl;
        this.codeVerifier = new CryptStore(codeVerifier);
        this.responseCode = 200;
        this.responseStr = null;
        this.integratedLoginCompany = integratedLoginCompany;
    }

    public boolean getIsUsedSecondaryRedirectUrl() {
        return isUsedSecondaryRedirectUrl.get();
    }

    public void setIsUsedSecondaryRedirectUrl(final boolean value) {
        isUsedSecondaryRedirectUrl.set(value);
    }

    public String getIntegratedLoginCompany() {
        return integratedLoginCompany;
    }

    public String getResponseStr() {
        return responseStr;
    }

    public int getResponseCode() {
        return responseCode;
    }

    /**
     * A non-null code replaces the stored one and records 200. A null code clears it and records
     * 404 with "Received null authCode". Either way setResponse marks the exchange completed, so
     * isCompleted turns true even on failure.
     */
    public void setAuthCode(final String authCode) {
        synchronized (this.authCodeLockObject) {
            if (authCode != null) {
                if (this.authCode != null) {
                    this.authCode.destroy();
                }
                this.authCode = new CryptStore(authCode);
                setResponse(200, null);
            } else {
                if (this.authCode != null) {
                    this.authCode.destroy();
                }
                this.authCode = null;
                setResponse(404, "Received null authCode");
            }
        }

    }

    public boolean hasValidAuthCode() {
        return this.hasValidAuthCode.get();
    }

    /**
     * Any code other than 200 marks the auth code invalid and keeps the given code and message, so
     * (401, "denied") leaves hasValidAuthCode false. A 200 ignores responseStr and stores null.
     * isCompleted is set in both branches.
     */
    public void setResponse(final int responseCode, final String responseStr) {
        if (responseCode != 200) {
            this.hasValidAuthCode.set(false);
            this.responseStr = responseStr;
            this.responseCode = responseCode;
        } else {
            this.hasValidAuthCode.set(true);
            this.responseStr = null;
            this.responseCode = 200;
        }

        this.isCompleted.set(true);
    }

    public CryptStore getAuthCode() {
        return authCode;
    }

    /**
     * Returns the stateId (can return a container with an empty string or null).
     * @return CryptStore
     */
    public CryptStore getStateId() {
        return stateId;
    }

    public CryptStore getClientId() {
        return clientId;
    }

    /**
     * Returns the redirect url (can return an empty string or null).
     * @return String
     */
    public String getRedirectUrl() {
        return redirectUrl;
    }

    public String getSecondaryRedirectUrl() {
        return seondaryRedirectUrl;
    }

    public String getTokenUrl() {
        return tokenUrl;
    }

    /**
     * Each CryptStore is destroyed before its reference is dropped. The four null-or-empty checks
     * below then return true because the fields are null.
     */
    public void destroy() {
        if (this.authCode != null) {
            this.authCode.destroy();
            this.authCode = null;
        }

        if (this.stateId != null) {
            this.stateId.destroy();
            this.stateId = null;
        }

        if (this.clientId != null) {
            this.clientId.destroy();
            this.clientId = null;
        }

        if (this.codeVerifier != null) {
            this.codeVerifier.destroy();
            this.codeVerifier = null;
        }

        if (this.userProxyData != null) {
            this.userProxyData.destroy();
            this.userProxyData = null;
        }

        this.redirectUrl = null;
        this.tokenUrl = null;
        this.authCodeLockObject = null;
    }

    /**
     * True when no container is set, or when the container itself reports null or empty content.
     */
    public boolean isAuthCodeNullOrEmpty() {
        return this.authCode == null || this.authCode.isNullOrEmpty();
    }

    public boolean isStateIdNullOrEmpty() {
        return this.stateId == null || this.stateId.isNullOrEmpty();
    }

    public boolean isClientIdNullOrEmpty() {
        return this.clientId == null || this.clientId.isNullOrEmpty();
    }

    public boolean isCodeVerifierNullOrEmpty() {
        return this.codeVerifier == null || this.codeVerifier.isNullOrEmpty();
    }

    public CryptStore getCodeVerifier() {
        return codeVerifier;
    }

    /**
     * Destroys the current client id, then stores a new CryptStore built from value rather than
     * the caller's instance. A null value leaves the field null.
     */
    public void setClientId(final CryptStore value) {
        if (this.clientId != null) {
            this.clientId.destroy();
        }

        if (value == null) {
            this.clientId = null;
        } else {
            this.clientId = new CryptStore(value);
        }
    }

    /**
     * Same destroy-then-rewrap pattern as setClientId.
     */
    public void setCodeVerifier(final CryptStore value) {
        if (this.codeVerifier != null) {
            this.codeVerifier.destroy();
        }

        if (value == null) {
            this.codeVerifier = null;
        } else {
            this.codeVerifier = new CryptStore(value);
        }
    }

    public void setRedirectURL(final String value) {
        this.redirectUrl = value;
    }

    public void setStateId(final CryptStore value) {
        if (this.stateId != null) {
            this.stateId.destroy();
        }

        if (value == null) {
            this.stateId = null;
        } else {
            this.stateId = new CryptStore(value);
        }
    }

    /**
     * The proxy setters write into whichever UserProxyData instance is currently held, including
     * one installed by setUserProxyData.
     */
    public void setProxyUser(final CryptStore value) {
        this.userProxyData.setProxyUser(value);
    }

    public void setProxyPassword(final CryptStore value) {
        this.userProxyData.setProxyPassword(value);
    }

    public void setProxyPort(final int value) {
        this.userProxyData.setProxyPort(value);
    }

    public void setProxyHost(final String value) {
        this.userProxyData.setProxyHost(value);
    }

    public boolean isCompleted() {
        return this.isCompleted.get();
    }

    public UserProxyData getUserProxyData() {
        return this.userProxyData;
    }

    /**
     * Keeps a reference to the caller's instance, so later proxy setters and destroy act on that
     * shared object.
     */
    public void setUserProxyData(final UserProxyData authCodeProxyData) {
        this.userProxyData = authCodeProxyData;
    }
}
