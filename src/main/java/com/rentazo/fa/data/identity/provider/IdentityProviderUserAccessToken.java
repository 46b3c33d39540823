/*
 * Holds one OAuth token result from the identity provider. The access and refresh tokens are kept
 * in CryptStore containers, alongside the token type, lifetime and grant type. The JSON-mapped
 * constructor and setters bind the response's snake_case keys. Building from a response also
 * computes an absolute expiry time and reads the exp claim from the access token. The other
 * constructors build results without a token that signal, through getClientSecretIdRefresh,
 * needsRetry and getOtherError, that credentials must be refreshed, the request retried, or
 * another error occurred.
 */
package com.rentazo.fa.data.identity.provider;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.google.common.base.Strings;
import com.rentazo.fa.data.crypt.CryptStore;
import com.rentazo.util.StringOut;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Stores the oauth credentials from the identity provider (IdP).
 * access_token - long string
 * refresh_token - long string that can be used to regenerate an access token
 * expires_in - number string of seconds when the token will time out
 * token_type - type of the token
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class IdentityProviderUserAccessToken {
    private CryptStore accessToken;
    private CryptStore refreshToken;
    private String tokenType;
    private String expiresInStr;
    private GrantType grantType;
    /**
     * Absolute expiry in epoch milliseconds. It stays 0 in the constructors that skip
     * setExpiresTime, so isTokenExpired reports true for them.
     */
    private long expiresTimeLong;
    private long expFromClaimLong;
    private AtomicBoolean clientSecretIdRefresh = new AtomicBoolean(false);
    private AtomicBoolean needsRetry = new AtomicBoolean(false);
    private String otherError = IdentityProviderConstants.EMPTY_STRING;

    /**
     * Creates the token from the values of the identity provider's token response.
     */
    public IdentityProviderUserAccessToken(
            @JsonProperty("access_token") final String accessToken,
            @JsonProperty("refresh_token") final String refreshToken,
            @JsonProperty("token_type") final String tokenType,
            @JsonProperty("expires_in") final String expiresIn) {
        this.accessToken = new CryptStore(accessToken);
        // A missing refresh token becomes an empty container, so isRefreshTokenNullOrEmpty returns
        // true instead of the field being null.
        if (refreshToken != null) {
            this.refreshToken = new CryptStore(refreshToken);
        } else {
            this.refreshToken = new CryptStore(IdentityProviderConstants.EMPTY_STRING);
        }
        this.tokenType = tokenType;
        expiresInStr = expiresIn;
        // expires_in must be decimal integer text. Null or non-numeric text makes Integer.parseInt
        // throw NumberFormatException out of this constructor.
        setExpiresTime();
    }

    /**
     * Marks that the client secret/id needs to be refreshed.
     */
    public IdentityProviderUserAccessToken() {
        // No token fields are set, so isAccessTokenNullOrEmpty is true and the flag tells the
        // caller to refresh client credentials.
        clientSecretIdRefresh.set(true);
        needsRetry.set(false);
    }

    /**
     * Marks whether the request should be retried.
     */
    public IdentityProviderUserAccessToken(final boolean needsRetry) {
        this.needsRetry.set(needsRetry);
    }

    public IdentityProviderUserAccessToken(final String otherError, final boolean needsRetry) {
        this.otherError = otherError;
        this.needsRetry.set(needsRetry);
    }

    /**
     * A non-empty container is kept by reference, not rewrapped. Otherwise an empty container is
     * stored, so this path never leaves accessToken null.
     */
    public IdentityProviderUserAccessToken(final CryptStore token) {
        if (token != null && !token.isNullOrEmpty()) {
            accessToken = token;
        } else {
            accessToken = new CryptStore(IdentityProviderConstants.EMPTY_STRING);
        }
    }

    public boolean getClientSecretIdRefresh() {
        return clientSecretIdRefresh.get();
    }

    public String getOtherError() {
        return otherError;
    }

    private void setExpiresTime() {
        final int expiresIn = Integer.parseInt(expiresInStr);
        // Multiplying by 1000L keeps the math in long. For example, "3600" gives now plus
        // 3,600,000 ms, and a large expires_in cannot overflow int.
        final long timeToRefresh = (expiresIn * 1000L);
        expiresTimeLong = System.currentTimeMillis() + timeToRefresh;

        String expFromClaimStr = IdentityProviderUtil.getExpFromClaim(accessToken);
        // A null or empty exp claim is logged and treated as "0", so getExpClaim returns 0 rather
        // than parsing failing.
        if ((expFromClaimStr == null) || expFromClaimStr.isEmpty()) {
            StringOut.printError("IdentityProviderUserAccessToken: Expiration claim is null or empty.");
            expFromClaimStr = "0";
        }

        // Parsed with Integer.parseInt, so the claim text must be an integer within the int range.
        expFromClaimLong = Integer.parseInt(expFromClaimStr);
    }

    public CryptStore getAccessToken() {
        return accessToken;
    }

    @JsonSetter("access_token")
    public void setAccessToken(final String accessToken) {
        this.accessToken = new CryptStore(accessToken);
    }

    public CryptStore getRefreshToken() {
        return refreshToken;
    }

    @JsonSetter("refresh_token")
    public void setRefreshToken(final String refreshToken) {
        this.refreshToken = new CryptStore(refreshToken);
    }

    public String getTokenType() {
        return tokenType;
    }

    @JsonSetter("token_type")
    public void setTokenType(final String tokenType) {
        this.tokenType = tokenType;
    }

    public String getExpiresInStr() {
        return expiresInStr;
    }

    public long getExpClaim() {
        return expFromClaimLong;
    }

    /**
     * Destroys the token containers but keeps the references to them.
     */
    public void destroy() {
        if (this.accessToken != null) {
            this.accessToken.destroy();
        }

        if (this.refreshToken != null) {
            this.refreshToken.destroy();
        }
    }

    public boolean isAccessTokenNullOrEmpty() {
        return (this.accessToken == null) || Strings.isNullOrEmpty(this.accessToken.getString());
    }

    public boolean isRefreshTokenNullOrEmpty() {
        return (this.refreshToken == null) || Strings.isNullOrEmpty(this.refreshToken.getString());
    }

    public GrantType getGrantType() {
        return grantType;
    }

    public void setGrantType(final GrantType grantType) {
        this.grantType = grantType;
    }

    /**
     * The token counts as expired from the exact millisecond of the deadline onward.
     */
    public boolean isTokenExpired() {
        return System.currentTimeMillis() >= expiresTimeLong;
    }

    public boolean needsRetry() {
        return this.needsRetry.get();
    }

    /**
     * Recomputes only the wall-clock expiry, not the exp claim. With toExpire true the deadline
     * lands in the past, so ("60", true) gives now minus 60,000 ms and isTokenExpired is
     * immediately true.
     */
    public void setExpiresTime(final String expireTime, final boolean toExpire) {
        this.expiresInStr = expireTime;
        final int expiresIn = Integer.parseInt(expireTime);
        final long timeToRefresh = (expiresIn * 1000L);
        if (toExpire) {
            this.expiresTimeLong = System.currentTimeMillis() - timeToRefresh;
        } else {
            this.expiresTimeLong = System.currentTimeMillis() + timeToRefresh;
        }

    }

    public void setClientSecretIdRefresh(final boolean value) {
        this.clientSecretIdRefresh.set(value);
    }
}
